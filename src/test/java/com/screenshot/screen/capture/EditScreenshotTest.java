/*
 * Robolectric tests for the screenshot editor and the simple crop screen, with native graphics so
 * drawn pixels can be read back. Each test writes a striped PNG to external storage and starts an
 * activity on it through the image-path extra. It then drives the screen with clicks, touches and
 * dialog choices, and checks the shown bitmap, the file on disk, stored preferences and the
 * activity result. Default preferences and the file s.png are shared by every open call within a
 * test, so later opens see what earlier ones stored or saved.
 */
package com.screenshot.screen.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenshotTest {
    /**
     * The image the activities edit; save and share overwrite this same file, so tests read their
     * output back from it.
     */
    File f = new File(Environment.getExternalStorageDirectory(), "s.png");
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Reference copy of the image as written, compared with sameAs to tell untouched from edited.
     */
    Bitmap src = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);

    // Writes a 240x240 PNG of 3 px wide black and white stripes and opens c on it.
    <T extends Activity> T open(Class<T> c, String... keys) throws Exception {
        // x / 3 % 2 makes columns 0..2 black, 3..5 white and so on. A 6-pixel mosaic cell starting
        // at 120 therefore covers three black and three white columns and averages to mid grey.
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++)
                src.setPixel(x, y, x / 3 % 2 == 0 ? 0xff000000 : 0xffffffff);
        FileOutputStream o = new FileOutputStream(f);
        src.compress(Bitmap.CompressFormat.PNG, 100, o);
        o.close();
        // Each extra key is passed as a true boolean flag, as with formosaic for the crop screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("image-path", f.getPath());
        for (String k : keys)
            i.putExtra(k, true);
        // setup runs create, start and resume; the idle then lets posted work such as image
        // loading finish before the test looks.
        return idle(Robolectric.buildActivity(c, i).setup().get());
    }

    /**
     * Runs every task queued on the paused main looper, so clicks, dialogs and posted redraws take
     * effect before the next assertion.
     */
    static <T> T idle(T t) {
        shadowOf(Looper.getMainLooper()).idle();
        return t;
    }

    /**
     * Idles before the lookup as well as after, so views created by earlier posted work exist and
     * the click's own posted work completes.
     */
    static void click(Activity a, int id) {
        idle(a).findViewById(id).performClick();
        idle(a);
    }

    // A finger stroke from (100, 100) to (150, 100) on the image; returns (130, 100) in image pixels.
    static float[] stroke(Activity a) {
        ImageView v = a.findViewById(R.id.edit_img);
        // All four events share y = 100. The x values are taken by DOWN (action 0), two MOVEs
        // (action 2) and UP (action 1), in that order.
        float[] xy = {100, 110, 150, 150};
        for (int k = 0; k < 4; k++)
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, k == 0 ? 0 : k == 3 ? 1 : 2, xy[k], 100, 0));
        Matrix m = new Matrix();
        // The inverse of the image matrix maps view coordinates to bitmap pixels, so a point on
        // the stroke can be sampled in the bitmap whatever the view scaling is.
        v.getImageMatrix().invert(m);
        float[] p = {130, 100};
        m.mapPoints(p);
        return p;
    }

    /**
     * Selects the draw tool first; a plain stroke only marks the image when that tool is active.
     */
    static float[] draw(Activity a) {
        click(a, R.id.draw);
        return stroke(a);
    }

    /**
     * A single DOWN at the view centre with no UP, which lands on the image centre (120, 120).
     */
    static void touchMiddle(Activity a) {
        View v = a.findViewById(R.id.mosaicView1);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    static Bitmap shown(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.edit_img)).getDrawable()).getBitmap();
    }

    // Spread of the red channel over the 6x6 mosaic cell at (x, y): 0 for a filled cell.
    static int spread(Bitmap b, int x, int y) {
        int lo = 255, hi = 0;
        // Only the inner 4x4 (x+1..x+4) is read, so blending at cell borders does not count. For
        // the untouched stripes at x = 120 or 126, that span holds two black and two white
        // columns, giving a spread of 255.
        for (int i = x + 1; i < x + 5; i++)
            for (int j = y + 1; j < y + 5; j++) {
                lo = Math.min(lo, b.getPixel(i, j) >> 16 & 0xff);
                hi = Math.max(hi, b.getPixel(i, j) >> 16 & 0xff);
            }
        return hi - lo;
    }

    static void near(int want, int got) {
        // Compares blue, green and red (shifts 0, 8, 16) and ignores alpha, each within 24 levels,
        // which allows for colour drift from saving and decoding.
        for (int s = 0; s < 24; s += 8)
            assertEquals(want >> s & 0xff, got >> s & 0xff, 24);
    }

    @Test
    public void showsImageOrCancels() throws Exception {
        // With no extras the shown bitmap must equal the source pixel for pixel.
        assertTrue(shown(open(EditScreenshot.class)).sameAs(src));
        // A null intent and a path to a file that does not exist must both end the activity as
        // cancelled.
        for (Intent i : new Intent[]{null, new Intent().putExtra("image-path", f + ".gone")}) {
            // Only create is run, since the activity is expected to finish there.
            EditScreenshot a = Robolectric.buildActivity(EditScreenshot.class, i).create().get();
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }

    @Test
    public void drawsLineInPaintColour() throws Exception {
        EditScreenshot a = open(EditScreenshot.class);
        // A stroke before the draw tool is chosen must leave the image unchanged.
        stroke(a);
        assertTrue(shown(a).sameAs(src));
        float[] p = draw(a);
        // Exact match: the line is drawn at full opacity in the default paint colour.
        assertEquals(0xff2f6699, shown(a).getPixel((int) p[0], (int) p[1]));
    }

    @Test
    public void fontSizeIsStoredAndSet() throws Exception {
        EditScreenshot a = open(EditScreenshot.class);
        click(a, R.id.fsize_pck);
        // Picks the tenth entry of the font size list. The stored preference then reads 30, while
        // the paint gets 30.5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
        assertEquals("30", prefs.getString("lasttextsize", null));
        assertEquals(30.5f, a.paint.getTextSize(), 0.01);
        // A fresh activity reads the stored size back from the shared preferences.
        assertEquals(30.5f, open(EditScreenshot.class).paint.getTextSize(), 0.01);
    }

    @Test
    public void mosaicCellsGoIntoImageOnLeavingOrSave() throws Exception {
        // Leaving mosaic mode by picking draw, or saving directly, must both write the mosaic into
        // the image.
        for (int end : new int[]{R.id.draw, R.id.save}) {
            EditScreenshot a = open(EditScreenshot.class);
            click(a, R.id.mosaic);
            touchMiddle(a);
            click(a, end);
            // The draw case reads the bitmap on screen, and the save case reads the file that was
            // written.
            Bitmap b = end == R.id.draw ? shown(a) : BitmapFactory.decodeFile(f.getPath());
            // The touched cell is filled with one colour, while its right and lower neighbours
            // keep their stripes.
            assertTrue(spread(b, 120, 120) < 30);
            assertTrue(spread(b, 126, 120) > 100);
            assertTrue(spread(b, 120, 126) > 100);
            // Half black and half white columns average to about 0x808080.
            near(0x808080, b.getPixel(120, 120));
        }
    }

    // saved from text mode, or after a line is drawn and a mosaic pass, which keep text and line
    @Test
    public void textShowsAndIsSaved() throws Exception {
        // Colour slot 3 set to pure red; the text view's colour must then come from this slot.
        prefs.edit().putInt("color_3", 0xffff0000).commit();
        for (boolean viaTools : new boolean[]{false, true}) {
            EditScreenshot a = open(EditScreenshot.class);
            click(a, R.id.add_text);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(d).getView()).setText("MMMM");
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ViewGroup pv = idle(a).findViewById(R.id.photoEditorView);
            // Child 1 of the editor view holds the added text, so the view ends up with exactly
            // two children.
            TextView t = (TextView) pv.getChildAt(1);
            assertEquals(View.VISIBLE, pv.getVisibility());
            assertEquals(2, pv.getChildCount());
            assertEquals("MMMM", t.getText().toString());
            assertEquals(0xffff0000, t.getCurrentTextColor());
            // A y of -99 matches no row, so in the plain case every red pixel in the saved file
            // must belong to the text.
            float[] p = {0, -99};
            if (viaTools) {
                p = draw(a);
                // Switching to the draw tool hides the text overlay but must not drop the text.
                assertNotEquals(View.VISIBLE, pv.getVisibility());
                click(a, R.id.mosaic);
                click(a, R.id.draw);
                int c = shown(a).getPixel((int) p[0], (int) p[1]);
                // After a mosaic pass and a return to draw, the line point must still be strongly
                // red (red exceeds blue by over 60), so the mosaic did not wipe the line.
                assertTrue((c >> 16 & 0xff) - (c & 0xff) > 60);
            }
            click(a, R.id.save);
            Bitmap b = BitmapFactory.decodeFile(f.getPath());
            int n = 0;
            for (int x = 0; x < 240; x++)
                for (int y = 0; y < 240; y++) {
                    int c = b.getPixel(x, y);
                    // Counts clearly red pixels. Each must lie within 5 rows of the line or within
                    // 30 rows of the image middle, where the text sits. At least 31 must be off
                    // the line, which proves the text was rendered into the file.
                    if ((c >> 16 & 0xff) > 180 && (c >> 8 & 0xff) < 90 && (c & 0xff) < 90) {
                        boolean line = Math.abs(y - p[1]) < 5;
                        assertTrue(line || Math.abs(y - 120) < 30);
                        n += line ? 0 : 1;
                    }
                }
            assertTrue(n > 30);
        }
    }

    @Test
    public void clearReloadsAndDiscardDeletes() throws Exception {
        EditScreenshot a = open(EditScreenshot.class);
        draw(a);
        assertFalse(shown(a).sameAs(src));
        // Clear reloads the original file, dropping the drawn line.
        click(a, R.id.clear_pic);
        assertTrue(shown(a).sameAs(src));
        // The draw tool is still active after clear, so a bare stroke marks the image again.
        stroke(a);
        assertFalse(shown(a).sameAs(src));
        // Discard deletes the source file and cancels.
        click(a, R.id.discard);
        assertFalse(f.exists());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void saveAndShareWriteTheFile() throws Exception {
        // Both buttons must save the edited image to the same file and finish with RESULT_OK.
        for (int id : new int[]{R.id.save, R.id.share}) {
            EditScreenshot a = open(EditScreenshot.class);
            float[] p = draw(a);
            click(a, id);
            near(0x2f6699, BitmapFactory.decodeFile(f.getPath()).getPixel((int) p[0], (int) p[1]));
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        }
        // Share launches a chooser wrapping a SEND intent whose stream is a FileProvider content
        // URI for s.png under the external root.
        Intent c = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("content://com.screenshot.screen.capture.fileprovider/external/s.png",
                s.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void cropSimpleReturnsMosaic() throws Exception {
        CropImageSimple a = open(CropImageSimple.class, "formosaic");
        // With formosaic set, the crop view is hidden and the mosaic view is shown in its place.
        assertEquals(View.GONE, a.findViewById(R.id.cropImageView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mosaicView1).getVisibility());
        touchMiddle(a);
        Menu m = shadowOf(a).getOptionsMenu();
        assertEquals("Crop", m.getItem(0).getTitle());
        // The first options item, titled Crop, returns the mosaicked image through a temp file
        // path in the result.
        m.performIdentifierAction(m.getItem(0).getItemId(), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap b = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("temppath"));
        assertTrue(spread(b, 120, 120) < 30);
        assertTrue(spread(b, 126, 120) > 100);
        // a temp file that cannot be written cancels
        File t = new File(shadowOf(a).getResultIntent().getStringExtra("temppath"));
        t.delete();
        // Making a directory below the temp path turns that path into a directory, so the next
        // save to it fails.
        new File(t, "x").mkdirs();
        a = open(CropImageSimple.class, "formosaic");
        m = shadowOf(a).getOptionsMenu();
        m.performIdentifierAction(m.getItem(0).getItemId(), 0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
