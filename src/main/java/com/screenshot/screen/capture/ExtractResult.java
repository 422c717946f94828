/*
 * Takes an image path, first sends it to CropImageSimple so the user can select a region, and
 * waits for the result. When the crop returns RESULT_OK with "temppath", it decodes that file and
 * runs on-device text recognition in an AsyncTask. The text blocks are joined top to bottom, one
 * per line, into recognizedText and shown in an editable field. Any other result finishes the
 * activity. The copy and share actions both use recognizedText. An EditTask is started in onCreate
 * and is told of back presses and of pause and resume.
 */
package com.screenshot.screen.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.util.ArrayList;
import java.util.List;

public class ExtractResult extends BaseActivity {
    Bitmap bitmap = null;
    /**
     * Shared with recognizeInBackground. findTopBlock writes the key of the block it returns here,
     * and the loop removes that key right away, so each call must be followed by that removal.
     */
    int topBlockKey = -1;
    /**
     * Tags the crop request so onActivityResult can recognise its answer.
     */
    final int requestCode = 4;
    EditText resultText = null;
    /**
     * Stays empty until recognition finishes, so copy or share before then uses the empty string.
     */
    String recognizedText = "";
    EditTask extractTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_result);
        extractTask = new EditTask(this);
        extractTask.execute(new Void[0]);
        setTitle("Extracted Text");
        resultText = (EditText) findViewById(R.id.extracted_texts);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String path = extras.getString("image-path");
            // Replaced by the cropped bitmap in onActivityResult before any recognition runs.
            bitmap = BitmapFactory.decodeFile(path);
            Intent intent = new Intent(ExtractResult.this, CropImageSimple.class);
            intent.putExtra("image-path", path);
            startActivityForResult(intent, requestCode);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected matches these items by the titles "copy" and "share".
        menu.add("copy").setIcon(R.drawable.ic_action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add("share").setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // EditTask gets the back press before super finishes the activity.
        if (extractTask != null)
            extractTask.showIfReady();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getTitle().equals("copy")) {
            copyToClipboard(recognizedText);
        } else if (item.getTitle().equals("share")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Screenshot snap");
            sendIntent.putExtra(Intent.EXTRA_TEXT, recognizedText);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean copyToClipboard(String data) {
        try {
            int sdk = android.os.Build.VERSION.SDK_INT;
            // Below Honeycomb only the text-based ClipboardManager exists; ClipData and
            // setPrimaryClip arrived in API 11.
            if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(data);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The first argument is the clip's label; the copied content is data.
                android.content.ClipData clip = android.content.ClipData.newPlainText("hh", data);
                clipboard.setPrimaryClip(clip);

            }
            Toast.makeText(getApplicationContext(), "copied recognized text in clipboard", Toast.LENGTH_LONG).show();
            return true;
        } catch (Exception e) {
            // Any failure here skips the toast and returns false.
            return false;
        }

    }

    public void recognizeText() {
        new AsyncTask() {
            ProgressDialog progressDialog = null;

            @Override
            protected Object doInBackground(Object[] params) {
                return recognizeInBackground((Void[]) params);
            }

            protected Void recognizeInBackground(Void... voids) {
                // A new detector is built for each run and released after detection.
                TextRecognizer detector = new TextRecognizer.Builder(ExtractResult.this).build();
                SparseArray<TextBlock> blocks = detector.detect(new Frame.Builder()
                        .setBitmap(bitmap).build());
                // take the blocks from top to bottom
                List<TextBlock> allblocks = new ArrayList<TextBlock>();
                // Repeatedly removes the topmost remaining block, which sorts by top edge. For
                // example, blocks with tops 300, 50 and 120 come out in the order 50, 120, 300.
                while (blocks.size() > 0) {
                    allblocks.add(findTopBlock(blocks));
                    blocks.remove(topBlockKey);
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0 ; i<allblocks.size() ; i++){
                    sb.append(allblocks.get(i).getValue());
                    sb.append("\n");
                }
                detector.release();
                // Set on the background thread and read in showResult, which onPostExecute runs on
                // the UI thread after this returns.
                recognizedText = sb.toString();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                showResult((Void) o);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(ExtractResult.this);
                progressDialog.setMessage("please wait");
                // The dialog cannot be cancelled, so the screen stays blocked until showResult
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                super.onPreExecute();
            }

            protected void showResult(Void o) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                resultText.setText(recognizedText);
                super.onPostExecute(o);
            }
        }.execute(new Void[0]);

    }


    // returns the block with the smallest top edge and stores its key in topBlockKey
    private TextBlock findTopBlock(SparseArray<TextBlock> blocks) {
        // Expects at least one entry; the caller's loop calls it only while the size is above
        // zero.
        TextBlock topBlock = blocks.get(blocks.keyAt(0));
        int top = blocks.get(blocks.keyAt(0)).getBoundingBox().top;
        int left = blocks.get(blocks.keyAt(0)).getBoundingBox().left;
        topBlockKey = blocks.keyAt(0);
        for (int i = 1; i < blocks.size(); i++) {
            Rect r = blocks.get(blocks.keyAt(i)).getBoundingBox();
            // Strict less-than keeps the earliest index on ties. SparseArray keys are in ascending
            // order, so two blocks both at top 40 under keys 2 and 5 give key 2.
            if (r.top < top ) {
                topBlock = blocks.get(blocks.keyAt(i));
                topBlockKey = blocks.keyAt(i);
                top = r.top;
                left = r.left;
            }
        }
        return topBlock;
    }

    @Override
    protected void onResume() {
        if (extractTask != null)
            extractTask.appActive = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (extractTask != null)
            extractTask.appActive = false;
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // CropImageSimple attaches an intent only on its RESULT_OK path, holding the temp
                // file path.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    bitmap = BitmapFactory.decodeFile(extras.getString("temppath"));
                    recognizeText();
                }
            } else {
                // A cancelled crop, whether by up, back or a failed save, ends this activity
                // without recognition.
                finish();
            }

        }
    }
}
