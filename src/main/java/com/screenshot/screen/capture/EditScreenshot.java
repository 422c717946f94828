/*
 * Lets the user edit the screenshot file named in the "image-path" extra, then writes the result
 * back over that same file. onCreate loads the image into the mutable currentBitmap and wraps it
 * in a Canvas. The touch listener draws lines, dots and text onto that canvas, and the mode
 * buttons record the selected mode (crop, draw, mosaic or text) in their "clk"/"noclk" tags.
 * Switching modes through the show*Controls methods first folds pending mosaic or photo-editor
 * text edits back into currentBitmap, then swaps which image view is visible. Save and share run
 * the same commit, then call saveAndFinish, which writes a JPEG to outputUri and either finishes
 * or first opens a share chooser.
 */
package com.screenshot.screen.capture;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.vision.text.TextRecognizer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.screenshot.screen.capture.imageeditor.ImageEditorManager;
import com.screenshot.screen.capture.mosaic.MosaicView;
import com.theartofdev.edmodo.cropper.CropImageView;

import ja.burhanrashid52.photoeditor.OnSaveBitmap;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditScreenshot extends BaseActivity implements View.OnClickListener {

  /**
   * Backs canvas and is shown by editImageView and cropImageView. The mode switches, the crop
   * confirm and the reload that replace it also rebuild canvas and reset those views, so later
   * strokes land on the bitmap that is displayed.
   */
  private Bitmap currentBitmap; //bitmap of image or edited portions of image
  private String imagePath; //path to image
  final int maxSize = 1024; //largest dimension before a reloaded image is downsampled
  Canvas canvas;
  Paint paint;
  Matrix matrix;
  /**
   * A lastTouchX of 0 means no previous point has been recorded yet. ACTION_UP resets both values
   * to 0, so the first move of a new stroke draws a dot but no connecting line.
   */
  float touchDownX = 0, touchDownY = 0, lastTouchX = 0, lastTouchY = 0; //last touched co-ords
  CropImageView cropImageView = null;
  ImageView editImageView;
  MosaicView mosaicView;
  PhotoEditor photoEditor = null;
  PhotoEditorView photoEditorView = null;
  ImageButton cropButton, mosaicButton, drawButton, okButton, addTextButton, extractButton;
  View.OnTouchListener touchListener = null;
  ImageButton fontSizeButton;
  /**
   * At most one of these is true at a time. Entering text mode clears the mosaic flag, entering
   * mosaic mode clears the text flag, and the draw and crop switches clear both.
   */
  boolean hasMosaicEdits = false, hasTextEdits = false;

  /**
   * Built from imagePath, so saving overwrites the file that was opened rather than writing a new
   * one.
   */
  private Uri outputUri = null;
  private ContentResolver contentResolver;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Kept for loadScaledBitmap and saveBitmap, which open the image file for reading and writing
    // through it.
    contentResolver = getContentResolver();
    MediaScanner.init(getApplicationContext());

    setContentView(R.layout.activity_edit_screenshot);
    initImageLoader(this);
    // Removes any existing temp image before a new copy is written below as the mosaic source.
    if (new File(MediaScanner.TempImageStore.getPath()).exists())
      new File(MediaScanner.TempImageStore.getPath()).delete();
    mosaicView = (MosaicView) findViewById(R.id.mosaicView1);
    mosaicButton = (ImageButton) findViewById(R.id.mosaic);
    photoEditorView = (PhotoEditorView) findViewById(R.id.photoEditorView);
    // Both toolbars start hidden; the show*Controls methods reveal them per mode.
    findViewById(R.id.top_tact).setVisibility(View.GONE);
    findViewById(R.id.top_to_pk).setVisibility(View.GONE);

    // load the image to edit
    MediaScanner.init(getApplicationContext());
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // imagePath is also the output location, the share target and the file the discard button
      // deletes.
      imagePath = extras.getString("image-path");
      // Decodes at full ARGB_8888 and keeps the result in memory only, not in the disk cache.
      DisplayImageOptions options = new DisplayImageOptions.Builder()
              .showImageOnFail(R.drawable.loadingimgview)
              .showImageOnLoading(R.drawable.loadingimgview)
              .cacheInMemory(true)
              .cacheOnDisk(false)
              .imageScaleType(ImageScaleType.EXACTLY)
              .bitmapConfig(Bitmap.Config.ARGB_8888)
              .considerExifParams(true)
              .displayer(new FadeInBitmapDisplayer(300))
              .build();


      Uri imageUri = Uri.fromFile(new File(imagePath));
      String imageUriDecoded = Uri.decode(imageUri.toString());
      ImageLoader imageLoader = ImageLoader.getInstance();
      Bitmap loaded = imageLoader.loadImageSync(imageUriDecoded, options);
      // A missing or undecodable file ends the activity as an intent without extras does.
      if (loaded == null) {
        setResult(RESULT_CANCELED);
        finish();
        return;
      }
      // The loader's bitmap need not be mutable, and a Canvas requires a mutable bitmap, so a
      // mutable ARGB_8888 copy becomes the working image.
      currentBitmap = loaded.copy(Bitmap.Config.ARGB_8888, true);
      try {
        // Mosaic mode works on a saved file copy of the image rather than on currentBitmap itself;
        // setOutPath hands it the temp store path.
        mosaicView.setSrcPath(MediaScanner.TempImageStore.save(currentBitmap));
        mosaicView.setOutPath(MediaScanner.TempImageStore.getPath());
      } catch (IOException e) {
        e.printStackTrace();
      } catch (NullPointerException npe) {
        // A NullPointerException here is reported with the path as a custom analytics event and
        // then rethrown, so the activity still fails.
        Answers.getInstance().logCustom(new CustomEvent("SaveTempImageCrash")
                .putCustomAttribute("PathString", imagePath));
        throw npe;
      }
      // canvas draws straight into currentBitmap, so every line, dot or text drawn through it
      // changes the image that is later saved.
      canvas = new Canvas(currentBitmap);
      paint = new Paint();
      paint.setColor(Color.BLUE);
      float scale = getResources().getDisplayMetrics().density;
      paint.setAntiAlias(true);
      paint.setDither(true);
      paint.setStrokeWidth(getStrokeWidth());
      matrix = new Matrix();
      canvas.drawBitmap(currentBitmap, matrix, paint);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // The color picked in ColorPickerActivity is read back from "color_3", falling back to the
      // literal default. It is applied to the paint, the color button and the caption field alike.
      int savedcolor = prefs.getInt("color_3", 0xff2f6699);
      paint.setColor(savedcolor);
      findViewById(R.id.color_pk).setBackgroundColor(savedcolor);
      ((EditText) findViewById(R.id.edittxt)).setTextColor(savedcolor);
      ((EditText) findViewById(R.id.edittxt)).setText(prefs.getString("lastcaptiontext", "Sample Text"));
      // The stored size is scaled by display density: "22" on a density-2.0 screen gives 22 × 2.0
      // + 0.5 = 44.5 pixels.
      paint.setTextSize(Integer.parseInt(prefs.getString("lasttextsize", "22")) * scale + 0.5f);
      editImageView = (ImageView) findViewById(R.id.edit_img);
      // Draws only when the draw or text tag is "clk". In any other mode a gesture on this view
      // just triggers redraws.
      touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          float CurrentXPos, CurrentYPos;
          switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
              // Start gesture
              touchDownX = motionEvent.getX();
              touchDownY = motionEvent.getY();
              // The touch point is mapped into bitmap pixels, so the text lands under the finger
              // however the view scales the image.
              float[] xy = mapEventToImage(editImageView, motionEvent);
              editImageView.invalidate();
              // Text mode commits the caption on touch down. The caption is saved as the next
              // default and drawn at the mapped point with the current color and size, and each
              // tap draws another copy.
              if (addTextButton.getTag().equals("clk"))
              {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EditScreenshot.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lastcaptiontext", ((EditText) findViewById(R.id.edittxt)).getText().toString());
                editor.commit();
                canvas.drawText(((EditText) findViewById(R.id.edittxt)).getText().toString(), xy[0], xy[1], paint); //for text
              }


              break;
            case MotionEvent.ACTION_UP:
              lastTouchX = motionEvent.getX();
              lastTouchY = motionEvent.getY();
              // End gesture
              mapEventToImage(editImageView, motionEvent);
              if (drawButton.getTag().equals("clk")) {
                editImageView.invalidate();
              }
              // Clearing the previous point here is what keeps the next stroke from joining this
              // one.
              lastTouchX = 0;
              lastTouchY = 0;
              break;
            case MotionEvent.ACTION_MOVE:
              // Intermediate gesture
              // Only connect to the previous point once one has been recorded
              if (lastTouchX != 0) {
                CurrentXPos = lastTouchX;
                CurrentYPos = lastTouchY;

                // xy2 is the current point and xy3 the previous one; both are mapped so the line
                // is drawn in bitmap pixels.
                float[] xy2 = mapEventToImage(editImageView, motionEvent);
                // The int casts drop the fraction of the previous touch before mapping, so 120.7
                // becomes 120.
                float[] xy3 = mapPointToImage(editImageView, (int) CurrentXPos, (int) CurrentYPos);
                if (drawButton.getTag().equals("clk")) {
                  canvas.drawLine(xy2[0], xy2[1], xy3[0], xy3[1], paint); // To draw line on canvas
                }
              }
              lastTouchX = motionEvent.getX(); // Cache touch coordinates
              lastTouchY = motionEvent.getY();
              float[] xy4 = mapEventToImage(editImageView, motionEvent);
              if (drawButton.getTag().equals("clk")) {
                // A dot of half the stroke width fills the joint between segments. With a 9-pixel
                // stroke the radius is 4.5.
                canvas.drawCircle(xy4[0], xy4[1], getStrokeWidth() / 2.0f, paint); // To draw a dot on canvas
              }

              editImageView.invalidate(); // Force a view refresh
              break;
          }
          // Returning true consumes ACTION_DOWN, so the view keeps receiving the MOVE and UP
          // events of the same gesture.
          return true;
        }
      };

      editImageView.setOnTouchListener(touchListener);

    }
    // currentBitmap is still null here when no extras were passed, so the activity ends before any
    // button is wired.
    if (currentBitmap == null) {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }

    cropButton = (ImageButton) findViewById(R.id.croped);
    drawButton = (ImageButton) findViewById(R.id.draw);
    addTextButton = (ImageButton) findViewById(R.id.add_text);
    extractButton = (ImageButton) findViewById(R.id.extract);
    cropImageView = (CropImageView) findViewById(R.id.image);
    outputUri = Uri.fromFile(new File(imagePath));
    cropImageView.setImageBitmap(currentBitmap);
    // The crop rectangle starts as the whole image, so confirming without dragging keeps every
    // pixel.
    cropImageView.setCropRect(new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()));
    // The tags hold the mode state: after each handler at most one button is "clk", and all
    // "noclk" means no mode is selected.
    cropButton.setTag("noclk");
    drawButton.setTag("noclk");
    mosaicButton.setTag("noclk");
    addTextButton.setTag("noclk");
    cropImageView.setVisibility(View.INVISIBLE);
    editImageView.setVisibility(View.VISIBLE);
    editImageView.setImageBitmap(currentBitmap);
    fontSizeButton = (ImageButton) findViewById(R.id.fsize_pck);
    okButton = (ImageButton) findViewById(R.id.okclicked);

    // The recognizer built here serves only this check: if it reports it is not operational, the
    // extract button is hidden.
    if (!new TextRecognizer.Builder(this).build().isOperational()) {
      extractButton.setVisibility(View.GONE);
    }

    fontSizeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // Each choice is saved as "lasttextsize" and applied with the same density formula as
        // onCreate, e.g. "30" at density 3.0 gives 90.5 pixels.
        final String[] fontsizes = new String[]{"12", "14", "16", "18", "20", "22", "24", "26", "28", "30"};

        AlertDialog.Builder builder = new AlertDialog.Builder(EditScreenshot.this);
        builder.setAdapter(
                new ArrayAdapter<String>(EditScreenshot.this, android.R.layout.simple_list_item_1, fontsizes),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    float scale = getResources().getDisplayMetrics().density;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EditScreenshot.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("lasttextsize", fontsizes[item]);
                    editor.commit();
                    paint.setTextSize(Integer.parseInt(fontsizes[item]) * scale + 0.5f);
                  }
                });
        AlertDialog alert = builder.create();
        alert.show();

      }
    });

    extractButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(EditScreenshot.this, ExtractResult.class);
        intent.putExtra("image-path", imagePath);
        startActivity(intent);
      }
    });

    cropButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping crop while it is selected deselects every mode; showDrawControls then hides all
        // toolbars because no tag is "clk".
        if (view.getTag().equals("noclk")) {
          cropButton.setBackgroundColor(getResources().getColor(R.color.blue));
          drawButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          mosaicButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          addTextButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          cropButton.setTag("clk");
          mosaicButton.setTag("noclk");
          drawButton.setTag("noclk");
          addTextButton.setTag("noclk");
          showCropControls();
        } else {
          cropButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          drawButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          mosaicButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          addTextButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          cropButton.setTag("noclk");
          mosaicButton.setTag("noclk");
          drawButton.setTag("noclk");
          addTextButton.setTag("noclk");
          showDrawControls();
        }
      }
    });

    drawButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Same toggle as crop. Both branches go through showDrawControls, which commits pending
        // text or mosaic edits before showing editImageView.
        if (view.getTag().equals("noclk")) {
          cropButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          drawButton.setBackgroundColor(getResources().getColor(R.color.blue));
          mosaicButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          addTextButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          cropButton.setTag("noclk");
          drawButton.setTag("clk");
          mosaicButton.setTag("noclk");
          addTextButton.setTag("noclk");
          showDrawControls();
        } else {
          cropButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          drawButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          mosaicButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          addTextButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          cropButton.setTag("noclk");
          mosaicButton.setTag("noclk");
          drawButton.setTag("noclk");
          addTextButton.setTag("noclk");
          showDrawControls();
        }
      }
    });


    mosaicButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // An IOException while saving the mosaic source is only printed, and the tags stay in
        // mosaic mode.
        if (view.getTag().equals("noclk")) {
          cropButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          drawButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          mosaicButton.setBackgroundColor(getResources().getColor(R.color.blue));
          addTextButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          cropButton.setTag("noclk");
          mosaicButton.setTag("clk");
          drawButton.setTag("noclk");
          addTextButton.setTag("noclk");
          try {
            showMosaicControls();
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          cropButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          drawButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          mosaicButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          addTextButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
          cropButton.setTag("noclk");
          mosaicButton.setTag("noclk");
          drawButton.setTag("noclk");
          addTextButton.setTag("noclk");
          showDrawControls();
        }
      }
    });

    addTextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Text mode has no toggle: each tap reselects it and calls showTextControls again, which
        // builds a new PhotoEditor.
        cropButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
        drawButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
        mosaicButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
        addTextButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
        cropButton.setTag("noclk");
        mosaicButton.setTag("noclk");
        drawButton.setTag("noclk");
        addTextButton.setTag("clk");
        showTextControls();
      }
    });

    findViewById(R.id.color_pk).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(EditScreenshot.this, ColorPickerActivity.class);
        // Request code 12 is matched in onActivityResult, which re-reads the chosen color from
        // preferences rather than from the result intent.
        startActivityForResult(intent, 12);

      }
    });
    findViewById(R.id.clear_pic).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This reloads the original file, downsampled to maxSize, and drops all edits so far. If
        // the file can no longer be read, the edits stay.
        Bitmap reloaded = loadScaledBitmap(imagePath);
        if (reloaded == null)
          return;
        // Canvas, both image views and the mosaic source all move to the reloaded bitmap, so no
        // tool keeps working on the old one.
        currentBitmap = reloaded;
        editImageView.setImageBitmap(currentBitmap);
        cropImageView.setImageBitmap(currentBitmap);
        cropImageView.setCropRect(new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()));
        try {
          mosaicView.setSrcPath(MediaScanner.TempImageStore.save(currentBitmap));
        } catch (IOException e) {
          e.printStackTrace();
        }
        canvas = new Canvas(currentBitmap);
      }
    });

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Confirm acts only in crop mode. The cropped bitmap replaces currentBitmap and the
        // rectangle resets to its full size, so the next crop starts from this result; crop mode
        // stays selected.
        if (cropButton.getTag().equals("clk")) {
          currentBitmap = cropImageView.getCroppedImage();
          cropImageView.setImageBitmap(currentBitmap);
          cropImageView.setCropRect(new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()));
          editImageView.setImageBitmap(currentBitmap);
          try {
            mosaicView.setSrcPath(MediaScanner.TempImageStore.save(currentBitmap));
          } catch (IOException e) {
            e.printStackTrace();
          }
          canvas = new Canvas(currentBitmap);
        }

      }
    });

    // discard and delete the screenshot image
    findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Discard deletes the screenshot file itself, not just the edits, before cancelling.
        if (new File(imagePath).exists()) {
          new File(imagePath).delete(); // Deleting Old File
        }
        setResult(RESULT_CANCELED);
        finish();
      }
    });

    findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {

          // Mosaic edits stay inside mosaicView until committed, so they are pulled in before
          // saving; a null result leaves currentBitmap unchanged.
          if (hasMosaicEdits) {
            final Bitmap temp = mosaicView.getMosaicBitmap();
            if (temp != null) {
              currentBitmap = temp;
            }
          }
          hasMosaicEdits = false;

          // RESULT_OK is not 3, so saveBitmap finishes without sharing. The toast appears right
          // after this call, which in text mode is before the photo editor has delivered the
          // bitmap.
          saveAndFinish(RESULT_OK);
          Toast.makeText(EditScreenshot.this, "Sceenshot saved as " + imagePath, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
          // Any exception while committing or saving ends the activity without setting a result
          // here.
          finish();
        }
      }
    });
    findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {


          if (hasMosaicEdits) {
            final Bitmap temp = mosaicView.getMosaicBitmap();
            if (temp != null) {
              currentBitmap = temp;
            }
          }
          hasMosaicEdits = false;


          // 3 is the value saveBitmap checks to open the share chooser after writing.
          saveAndFinish(3);
        } catch (Exception e) {
          finish();
        }

      }
    });

  }


  @Override
  public void onClick(View view) {
    // For these ids the crop tag is set to "clk" while mosaicView is made visible and the other
    // image views are hidden. top_to_pk is shown and the color and text toolbars are hidden.
    int id = view.getId();
    if (id == R.id.croped || id == R.id.add_text || id == R.id.mosaic || id == R.id.edit_img) {
      cropButton.setBackgroundColor(getResources().getColor(R.color.blue));
      drawButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
      mosaicButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
      addTextButton.setBackgroundColor(getResources().getColor(R.color.gray_nor));
      cropButton.setTag("clk");
      mosaicButton.setTag("noclk");
      drawButton.setTag("noclk");
      addTextButton.setTag("noclk");
      cropImageView.setVisibility(View.INVISIBLE);
      editImageView.setVisibility(View.INVISIBLE);
      mosaicView.setVisibility(View.VISIBLE);
      photoEditorView.setVisibility(View.INVISIBLE);
      findViewById(R.id.top_to_pk).setVisibility(View.VISIBLE);
      findViewById(R.id.color_pk).setVisibility(View.GONE);
      findViewById(R.id.top_tact).setVisibility(View.GONE);

      cropButton.setBackgroundColor(getResources().getColor(R.color.blue));
      cropButton.setTag("clk");
      findViewById(R.id.top_to_pk).setVisibility(View.VISIBLE);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 7 && resultCode == RESULT_OK) {
      // Request 7 replaces currentBitmap with a downsampled reload of the file at imagePath.
      currentBitmap = loadScaledBitmap(imagePath);
    }
    if (requestCode == 12 && resultCode == RESULT_OK) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // Unlike in onCreate, a missing "color_3" falls back to black here.
      int savedcolor = prefs.getInt("color_3", Color.BLACK);
      paint.setColor(savedcolor);
      findViewById(R.id.color_pk).setBackgroundColor(savedcolor);
      ((EditText) findViewById(R.id.edittxt)).setTextColor(savedcolor);
    }


    super.onActivityResult(requestCode, resultCode, data);
  }

  private Uri toUri(String imagePath) {
    return Uri.fromFile(new File(imagePath));
  }

  /**
   * Returns a mutable bitmap downsampled by a power of two. It returns null when the file cannot
   * be found or read.
   */
  private Bitmap loadScaledBitmap(String imagePath) {
    Bitmap bitmap = null;
    try {
      Uri uri = toUri(imagePath);
      InputStream in = contentResolver.openInputStream(uri);
      BitmapFactory.Options o = new BitmapFactory.Options();
      // The first pass decodes only the dimensions into o, so no pixel memory is allocated.
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(in, null, o);
      in.close();
      int scale = 1;
      // The sample size is 2 raised to log2(longest side / maxSize), rounded to the nearest
      // integer. For a 4000-pixel side, ln(1024/4000) / ln(0.5) ≈ 1.97 rounds to 2, giving scale 4
      // and 1000 pixels. Because of the rounding, 1100 pixels gives 0.10, so scale is 1 and the
      // result stays above maxSize.
      if (o.outHeight > maxSize || o.outWidth > maxSize) {
        double d = Math.max(o.outHeight, o.outWidth);
        double d1 = Math.log(maxSize / d);
        double d2 = Math.log(0.5D);
        scale = (int) Math.pow(2,
                (int) Math.round(d1 / d2));
      }
      // Decode with inSampleSize
      BitmapFactory.Options o2 = new BitmapFactory.Options();
      o2.inSampleSize = scale;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        // Decoding straight into a mutable bitmap lets it back a Canvas. Older releases get a
        // mutable copy after decoding instead.
        o2.inMutable = true;
      }
      in = contentResolver.openInputStream(uri);
      bitmap = BitmapFactory
              .decodeStream(in, null, o2);
      in.close();
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      }
    } catch (FileNotFoundException e) {
      Log.e("CropImage", "file " + imagePath + " not found");
      return null;
    } catch (IOException e) {
      Log.e("CropImage", "file " + imagePath + " not found");
      return null;
    }
    return bitmap;

  }

  /**
   * Crop mode saves the area inside the current crop rectangle. In text mode the image arrives
   * asynchronously from the photo editor, so writing and finishing happen in its callback and this
   * method returns before the file is written. If the photo editor fails, the image without the
   * placed text is saved.
   */
  private void saveAndFinish(final int share) {
    if (cropButton.getTag().equals("clk")) {
      currentBitmap = cropImageView.getCroppedImage();
    }
    // Likewise the text placed in text mode is taken into the image before it is written.
    if (addTextButton.getTag().equals("clk")) {
      photoEditor.saveAsBitmap(new OnSaveBitmap() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
          saveBitmap(bitmap, share);
        }

        @Override
        public void onFailure(Exception e) {
          saveBitmap(currentBitmap, share);
        }
      });
      return;
    }
    saveBitmap(currentBitmap, share);
  }

  /**
   * Writes bitmap as a quality-90 JPEG over outputUri, then finishes with RESULT_OK. A share value
   * of 3 first opens a chooser for the file, and an IOException finishes with RESULT_CANCELED
   * instead.
   */
  private void saveBitmap(Bitmap bitmap, int share) {
    if (outputUri != null) {
      OutputStream outputStream = null;
      try {
        outputStream = contentResolver.openOutputStream(outputUri);
        if (outputStream != null) {
          bitmap
                  .compress(
                          Bitmap.CompressFormat.JPEG,
                          90, outputStream);
        }
        outputStream.close();
      } catch (IOException ex) {
        Log.e("CropImage",
                "Cannot open file: " + outputUri, ex);
        setResult(RESULT_CANCELED);
        finish();
        return;
      }
      if (share == 3) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(EditScreenshot.this, "com.screenshot.screen.capture.fileprovider", new File(this.imagePath)));
        startActivity(Intent.createChooser(shareIntent,
                "Share via"));
        setResult(RESULT_OK);
        finish();
      } else {
        setResult(RESULT_OK);
        finish();
      }

    } else {
      // With no output uri nothing is written and the activity stays open.
      Log.e("CropImage", "not defined image url");
    }
  }


  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Frees the pixels of the last working bitmap once the activity is destroyed.
    if (currentBitmap != null)
      currentBitmap.recycle();
  }


  /**
   * Commits pending text and mosaic edits, shows editImageView, and picks the toolbar from the
   * tags; with no mode selected all three toolbars are hidden. The text commit completes in a
   * callback, so currentBitmap may still change after this returns.
   */
  private void showDrawControls() {
    takeTextEdits();
    //Commit Mosaic Edit
    if (hasMosaicEdits) {
      final Bitmap temp = mosaicView.getMosaicBitmap();
      if (temp != null) {
        currentBitmap = temp;
        editImageView.setImageBitmap(currentBitmap);
        cropImageView.setImageBitmap(currentBitmap);
        cropImageView.setCropRect(new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()));
        // canvas follows the committed mosaic bitmap so that further drawing lands on it.
        canvas = new Canvas(currentBitmap);
      }
    }
    hasMosaicEdits = false;

    mosaicView.setVisibility(View.GONE);
    cropImageView.setVisibility(View.INVISIBLE);
    editImageView.setVisibility(View.VISIBLE);

    // Text mode shows the caption field and font size button in place of the ok button and header,
    // while draw mode shows only the color controls.
    if (drawButton.getTag().equals("clk") || addTextButton.getTag().equals("clk")) {
      if (addTextButton.getTag().equals("clk")) {
        findViewById(R.id.top_tact).setVisibility(View.VISIBLE);
        findViewById(R.id.okclicked).setVisibility(View.GONE);
        findViewById(R.id.headertxt).setVisibility(View.GONE);
        findViewById(R.id.fsize_pck).setVisibility(View.VISIBLE);
        findViewById(R.id.edittxt).setVisibility(View.VISIBLE);
      } else // if draw
        findViewById(R.id.top_tact).setVisibility(View.GONE);
      findViewById(R.id.top_to_pk).setVisibility(View.VISIBLE);
      findViewById(R.id.color_pk).setVisibility(View.VISIBLE);

    } else {
      findViewById(R.id.top_to_pk).setVisibility(View.GONE);
      findViewById(R.id.color_pk).setVisibility(View.GONE);
      findViewById(R.id.top_tact).setVisibility(View.GONE);

    }
  }

  /**
   * Shows cropImageView with the ok button and header. Pending edits are committed first, so the
   * crop works on the edited image.
   */
  private void showCropControls() {
    takeTextEdits();
    //Commit Mosaic Edit
    if (hasMosaicEdits) {
      final Bitmap temp = mosaicView.getMosaicBitmap();
      if (temp != null) {
        currentBitmap = temp;
        editImageView.setImageBitmap(currentBitmap);
        cropImageView.setImageBitmap(currentBitmap);
        cropImageView.setCropRect(new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()));
        canvas = new Canvas(currentBitmap);
      }
    }
    hasMosaicEdits = false;

    mosaicView.setVisibility(View.GONE);
    cropImageView.setVisibility(View.VISIBLE);
    editImageView.setVisibility(View.INVISIBLE);

    findViewById(R.id.top_tact).setVisibility(View.VISIBLE);
    findViewById(R.id.okclicked).setVisibility(View.VISIBLE);
    findViewById(R.id.headertxt).setVisibility(View.VISIBLE);
    findViewById(R.id.fsize_pck).setVisibility(View.GONE);
    findViewById(R.id.edittxt).setVisibility(View.GONE);
    findViewById(R.id.top_to_pk).setVisibility(View.GONE);
    findViewById(R.id.color_pk).setVisibility(View.GONE);
  }

  /**
   * Declared to throw because the plain branch saves the mosaic source synchronously. In the text
   * branch the source is set later, from the photo editor's callback.
   */
  private void showMosaicControls() throws IOException {
    // Take over the text edits as the new mosaic source
    if (hasTextEdits) {
      photoEditor.saveAsBitmap(new OnSaveBitmap() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
          currentBitmap = bitmap;
          try {
            mosaicView.setSrcPath(MediaScanner.TempImageStore.save(currentBitmap));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(Exception e) {
          e.printStackTrace();
        }
      });
    } else {
      // Drawing changes currentBitmap in place, so the mosaic source is taken from it again.
      mosaicView.setSrcPath(MediaScanner.TempImageStore.save(currentBitmap));
    }
    // The text is in the mosaic source now, so a later mode switch must not take it again.
    hasTextEdits = false;
    photoEditorView.setVisibility(View.INVISIBLE);
    // With this set, a later mode switch, save or share pulls the mosaic result back into
    // currentBitmap.
    hasMosaicEdits = true;
    cropImageView.setVisibility(View.INVISIBLE);
    editImageView.setVisibility(View.INVISIBLE);
    mosaicView.setVisibility(View.VISIBLE);
    findViewById(R.id.top_to_pk).setVisibility(View.VISIBLE);
    findViewById(R.id.color_pk).setVisibility(View.GONE);
    findViewById(R.id.top_tact).setVisibility(View.GONE);


  }

  /**
   * Draws the text placed in text mode into currentBitmap, as the draw and crop tools work on it,
   * and hides the photo editor view again.
   */
  private void takeTextEdits() {
    // The replacement bitmap arrives in the callback after this method has returned. On failure
    // currentBitmap keeps its previous pixels, and the flag below is cleared either way.
    if (hasTextEdits) {
      photoEditor.saveAsBitmap(new OnSaveBitmap() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
          currentBitmap = bitmap;
          editImageView.setImageBitmap(currentBitmap);
          cropImageView.setImageBitmap(currentBitmap);
          cropImageView.setCropRect(new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()));
          canvas = new Canvas(currentBitmap);
        }

        @Override
        public void onFailure(Exception e) {
          e.printStackTrace();
        }
      });
    }
    hasTextEdits = false;
    photoEditorView.setVisibility(View.INVISIBLE);
  }

  /**
   * Commits any mosaic edits, then shows photoEditorView over currentBitmap. The placed text stays
   * in the photo editor until takeTextEdits, showMosaicControls or saveAndFinish takes it out.
   */
  private void showTextControls() {

    //Commit Mosaic Edit
    if (hasMosaicEdits) {
      final Bitmap temp = mosaicView.getMosaicBitmap();
      if (temp != null) {
        currentBitmap = temp;
        editImageView.setImageBitmap(currentBitmap);
        cropImageView.setImageBitmap(currentBitmap);
        cropImageView.setCropRect(new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()));
        canvas = new Canvas(currentBitmap);
      }
    }
    hasMosaicEdits = false;
    hasTextEdits = true;

    cropImageView.setVisibility(View.INVISIBLE);
    editImageView.setVisibility(View.INVISIBLE);
    mosaicView.setVisibility(View.INVISIBLE);
    photoEditorView.setVisibility(View.VISIBLE);
    photoEditorView.getSource().setImageBitmap(currentBitmap);
    // A new PhotoEditor is built on each entry, replacing the one that earlier callbacks refer to
    // through the field.
    photoEditor = new PhotoEditor.Builder(this, photoEditorView)
            .setPinchTextScalable(true)
            .build();


    final ImageEditorManager.EditorListener listener = new ImageEditorManager.EditorListener() {
      @Override
      public void onEdit(String text, int color) {
        photoEditor.addText(text, color);
      }
    };


    // Text entered through ImageEditorManager reaches the current photoEditor through this
    // listener; each entry into text mode registers another one.
    ImageEditorManager.getInstance(this).registerListener(listener);
    findViewById(R.id.top_to_pk).setVisibility(View.VISIBLE);
    findViewById(R.id.color_pk).setVisibility(View.GONE);
    findViewById(R.id.top_tact).setVisibility(View.GONE);

  }


  /**
   * Scales with screen width in pixels: 480 gives 4 and 1080 gives 9.
   */
  float getStrokeWidth() {
    return getResources().getDisplayMetrics().widthPixels * 4.0f / 480.0f;
  }

  /**
   * Converts the acting pointer from view coordinates to bitmap pixels by inverting the view's
   * image matrix, then adding the scroll offset. With the image scaled by 0.5, shifted down 100
   * and not scrolled, a touch at (200, 300) maps to (400, 400).
   */
  final float[] mapEventToImage(ImageView imageView, MotionEvent event) {
    // getActionIndex picks the pointer the action refers to, which is 0 for a single-finger
    // gesture.
    int pointerIndex = event.getActionIndex();
    float[] pointer = new float[2];
    pointer[0] = event.getX(pointerIndex);
    pointer[1] = event.getY(pointerIndex);
    // Map the pointer from screen coordinates to image coordinates
    Matrix inverse = new Matrix();
    // If the matrix cannot be inverted, inverse stays the identity and points pass through
    // unmapped.
    imageView.getImageMatrix().invert(inverse);

    inverse.postTranslate(imageView.getScrollX(), imageView.getScrollY());
    inverse.mapPoints(pointer);
    return pointer;
  }

  /**
   * Applies the same mapping as mapEventToImage to a point given in whole view pixels; the touch
   * listener uses it for the stored previous touch.
   */
  final float[] mapPointToImage(ImageView imageView, int xCoordinate, int yCoordinate) {

    float[] pointer = new float[2];
    pointer[0] = xCoordinate;
    pointer[1] = yCoordinate;
    // Map the pointer from screen coordinates to image coordinates
    Matrix inverse = new Matrix();
    imageView.getImageMatrix().invert(inverse);

    inverse.postTranslate(imageView.getScrollX(), imageView.getScrollY());
    inverse.mapPoints(pointer);
    return pointer;
  }

  /**
   * Sets up the ImageLoader singleton used by the synchronous load in onCreate. Its threads run at
   * priority 3, below Java's normal 5, and the newest tasks run first. It keeps one size per image
   * in memory and a 50 MiB (52,428,800-byte) disk cache named by MD5.
   */
  public void initImageLoader(Context context) {
    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
    config.threadPriority(3);
    config.denyCacheImageMultipleSizesInMemory();
    config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
    config.diskCacheSize(50 * 1024 * 1024);
    config.tasksProcessingOrder(QueueProcessingType.LIFO);
    config.writeDebugLogs();
    ImageLoader.getInstance().init(config.build());
  }

}
