/*
 * Shows the image whose path arrives under "image-path" in either a crop view or a mosaic view.
 * Mosaic mode is chosen by a "formosaic" extra; the crop title is set by "forcrop", otherwise
 * "Select Text". The done action takes the cropped or mosaicked bitmap and writes it as a PNG to a
 * fixed temp file on external storage. It then returns that file's path under "temppath" with
 * RESULT_OK. Up navigation and a failed write return RESULT_CANCELED.
 */
package com.screenshot.screen.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.screenshot.screen.capture.mosaic.MosaicView;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CropImageSimple extends BaseActivity
{

    /**
     * ExtractResult sends its source image path under this key.
     */
    String imagePathKey = "image-path";
    Uri imageUri = null;
    CropImageView cropImageView = null;
    ArrayList<String> pathList = null;
    String stringArray1[] = null;
    String stringArray2[] = null;
    HashMap<String, String> optionMap = null;
    HashMap<String, String> extraMap = null;
    String imageFilePath = null;
    MosaicView mosaicView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simplecropviewpage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Select Text");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageFilePath = extras.getString(imagePathKey);
            imageUri = Uri.fromFile(new File(imageFilePath));
            if (extras.containsKey("forcrop")) {
                setTitle("Crop");
            }
            // This check comes after the "forcrop" one, so when both extras are present the title
            // ends up "Mosaic".
            if (extras.containsKey("formosaic")) {
                setTitle("Mosaic");
                findViewById(R.id.cropImageView).setVisibility(View.GONE);
                findViewById(R.id.mosaicView1).setVisibility(View.VISIBLE);
            }


        }

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // The crop view's visibility fixes the mode for the rest of the activity;
        // onOptionsItemSelected tests the same visibility to pick the bitmap source.
        if (findViewById(R.id.cropImageView).getVisibility() == View.VISIBLE) {

            // The image loads asynchronously, and the crop rectangle below is set from separately
            // decoded bounds.
            cropImageView.setImageUriAsync(imageUri);

            // read only the image size to preset the crop rectangle to the whole image
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeStream allocates no pixels and only fills outWidth
            // and outHeight.
            opt.inJustDecodeBounds = true;
            try {
                FileInputStream fis = new FileInputStream(new File(imageUri.getPath()));
                BitmapFactory.decodeStream(fis, null, opt);
                fis.close();

                // For example, a 1080x1920 image gives Rect(0, 0, 1080, 1920), so the whole image
                // starts selected.
                cropImageView.setCropRect(new Rect(0, 0, opt.outWidth, opt.outHeight));
            } catch (Exception e) {
                // If reading fails, the crop view keeps its own default rectangle.
                e.printStackTrace();
            }
        } else {

            mosaicView = (MosaicView) findViewById(R.id.mosaicView1);
            mosaicView.setSrcPath(imageFilePath);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // onOptionsItemSelected matches this item by the title "Crop", so the title and that check
        // must stay equal.
        menu.add("Crop")
                .setTitle("Crop")
                .setIcon(new IconDrawable(this, MaterialIcons.md_done)
                        .colorRes(R.color.white)
                        .actionBarSize()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        if (item.getTitle().equals("Rotate")) {
            cropImageView.rotateImage(90);
        }
        if (item.getTitle().equals("Crop")) {
            // Shows the progress view before the crop or mosaic bitmap is built, which can take a
            // moment on large images.
            findViewById(R.id.prog_view).setVisibility(View.VISIBLE);
            Bitmap croppedBitmap = null;
            if (cropImageView.getVisibility() == View.VISIBLE)
                croppedBitmap = cropImageView.getCroppedImage();
            else
                croppedBitmap = mosaicView.getMosaicBitmap();
            if (croppedBitmap != null) {

                Intent i = new Intent();
                // The fixed name means each save replaces the previous temp image.
                File temp = saveTempImage(croppedBitmap, "tempsss.png");
                // A failed write cancels, so the caller gets no path to a missing file.
                if (temp != null) {
                    i.putExtra("temppath", temp.getAbsolutePath());
                    setResult(RESULT_OK, i);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public File saveTempImage(Bitmap finalBitmap, String name) {

        // Writes to a "ScreenshotSnapTemp" folder at the external storage root, which needs the
        // storage write permission that MainActivity requests.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/ScreenshotSnapTemp/");
        // mkdirs returns false when the folder already exists; the result is ignored, and a real
        // failure shows up as an exception when the stream opens.
        myDir.mkdirs();
        File file = new File(myDir, name);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality argument of 100.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // null when writing threw, so the caller gets no path to a missing or partial file
            return null;
        }
        return file;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
