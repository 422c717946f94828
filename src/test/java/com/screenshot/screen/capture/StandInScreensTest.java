/*
 * Robolectric tests with native graphics that drive the app's screens against the ad, vision and
 * cropper classes. They check five behaviours: banner ads appear only when the app is not ad-free
 * and a network is active; the interstitial shows only while its activity is resumed; text is read
 * from a drawn image through the crop screen and then copied and shared; a colour pick is kept
 * only on OK; and crops give bitmaps of the chosen size. The helpers build activities, fire
 * options-menu items by title, wait for queued AsyncTasks, and write a test PNG that is passed to
 * the screens by its path.
 */
package com.screenshot.screen.capture;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import afzkl.development.colorpickerview.view.ColorPickerView;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandInScreensTest {

    @Test
    public void bannerShownUnlessAdFree() throws Exception {
        // A fresh MainActivity with default preferences and Robolectric's default active network
        // is expected to hold exactly one visible AdView.
        AdContainer c = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adView);
        settle();
        assertEquals(1, c.getChildCount());
        assertTrue(c.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, c.getChildAt(0).getVisibility());
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
                .putBoolean("isadfree", true).commit();
        c = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adView);
        settle();
        assertEquals(0, c.getChildCount());
        // Clearing the preferences drops the ad-free flag, so the empty container that follows can
        // come only from having no active network.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().clear().commit();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        c = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adView);
        settle();
        assertEquals(0, c.getChildCount());
    }

    @Test
    public void interstitialShownOnlyWhileActive() throws Exception {
        ActivityController<ExtractResult> c = Robolectric.buildActivity(ExtractResult.class).setup();
        settle();
        c.pause();
        // settle() has already run queued AsyncTasks and main-looper work, such as a posted
        // interstitial load, so the two calls differ only by the activity being paused or resumed.
        assertFalse(c.get().extractTask.showIfReady());
        c.resume();
        assertTrue(c.get().extractTask.showIfReady());
    }

    @Test
    public void extractTextCopyAndShare() throws Exception {
        EditScreenshot e = edit(image("HELLO", "WORLD"));
        View x = e.findViewById(R.id.extract);
        assertEquals(View.VISIBLE, x.getVisibility());
        x.performClick();
        // Clicking extract only records a started intent, so ExtractResult is built from it here;
        // that activity in turn starts the crop screen, whose intent is caught next.
        ExtractResult r = Robolectric.buildActivity(ExtractResult.class, shadowOf(e).getNextStartedActivity())
                .setup().get();
        Intent ci = shadowOf(r).getNextStartedActivity();
        CropImageSimple c = Robolectric.buildActivity(CropImageSimple.class, ci).setup().get();
        assertEquals("Select Text", c.getTitle().toString());
        menu(c, "Crop");
        // The separately built crop screen's result is not delivered by itself, so its code and
        // intent are handed to ExtractResult as if the crop screen had returned.
        shadowOf(r).receiveResult(ci, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // Recognition runs in an AsyncTask, so the text view is read only after settle().
        settle();
        // The two lines drawn 200 pixels apart are expected back in order, each followed by a
        // newline.
        String text = "HELLO\nWORLD\n";
        assertEquals(text, ((TextView) r.findViewById(R.id.extracted_texts)).getText().toString());
        menu(r, "copy");
        assertEquals(text, r.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied recognized text in clipboard", ShadowToast.getTextOfLatestToast());
        menu(r, "share");
        Intent s = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, s.getAction());
        Intent send = s.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancelledCropClosesExtract() throws Exception {
        ExtractResult r = Robolectric.buildActivity(ExtractResult.class,
                new Intent().putExtra("image-path", image())).setup().get();
        // The cancelled result answers the crop request that ExtractResult starts on creation;
        // with nothing to read, the activity is expected to finish.
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(r.isFinishing());
    }

    @Test
    public void colourPickedOnOkOnly() throws Exception {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The stored green lets each pass check that the picker opens on the saved colour; the
        // cancel pass runs first, so the OK pass still starts from green.
        p.edit().putInt("color_3", Color.GREEN).commit();
        EditScreenshot e = edit(image());
        View swatch = e.findViewById(R.id.color_pk);
        for (int button : new int[] {R.id.cancelButton, R.id.okButton}) {
            swatch.performClick();
            ShadowActivity.IntentForResult f = shadowOf(e).getNextStartedActivityForResult();
            assertEquals(12, f.requestCode);
            ColorPickerActivity k = Robolectric.buildActivity(ColorPickerActivity.class, f.intent).setup().get();
            ColorPickerView v = k.findViewById(R.id.color_picker_view);
            assertEquals(Color.GREEN, v.getColor());
            // Red is set with the callback on, as a user pick would be, so only the button decides
            // the outcome: OK expects red in every check below, Cancel expects the stored green
            // unchanged.
            v.setColor(Color.RED, true);
            k.findViewById(button).performClick();
            assertTrue(k.isFinishing());
            // No result data is passed, so the colour the editor shows afterwards cannot come from
            // the result intent's extras.
            shadowOf(e).receiveResult(f.intent, shadowOf(k).getResultCode(), null);
            int want = button == R.id.okButton ? Color.RED : Color.GREEN;
            assertEquals(button == R.id.okButton ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    shadowOf(k).getResultCode());
            assertEquals(want, p.getInt("color_3", 0));
            assertEquals(want, e.paint.getColor());
            assertEquals(want, ((ColorDrawable) swatch.getBackground()).getColor());
            assertEquals(want, ((EditText) e.findViewById(R.id.edittxt)).getCurrentTextColor());
        }
    }

    @Test
    public void cropInEditorAndCropScreen() throws Exception {
        String path = image();
        EditScreenshot e = edit(path);
        // The crop window is set in image pixels, so a window of 170-20 by 130-30 must give a 150
        // by 100 bitmap after OK.
        e.findViewById(R.id.croped).performClick();
        ((CropImageView) e.findViewById(R.id.image)).setCropRect(new Rect(20, 30, 170, 130));
        e.findViewById(R.id.okclicked).performClick();
        Bitmap b = ((BitmapDrawable) ((ImageView) e.findViewById(R.id.edit_img)).getDrawable()).getBitmap();
        assertEquals(150, b.getWidth());
        assertEquals(100, b.getHeight());

        // With forcrop set, the crop screen returns RESULT_OK and the path of a saved file under
        // temppath; the 10,10 to 90,50 window gives 80 by 40.
        CropImageSimple c = Robolectric.buildActivity(CropImageSimple.class,
                new Intent().putExtra("image-path", path).putExtra("forcrop", true)).setup().get();
        ((CropImageView) c.findViewById(R.id.cropImageView)).setCropRect(new Rect(10, 10, 90, 50));
        menu(c, "Crop");
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        b = BitmapFactory.decodeFile(shadowOf(c).getResultIntent().getStringExtra("temppath"));
        assertEquals(80, b.getWidth());
        assertEquals(40, b.getHeight());
    }

    private static EditScreenshot edit(String path) {
        return Robolectric.buildActivity(EditScreenshot.class, new Intent().putExtra("image-path", path))
                .setup().get();
    }

    private static void menu(Activity a, String title) {
        // The activity fills the RoboMenu through its own onCreateOptionsMenu and the item is
        // found by title, so a renamed item breaks the lookup; an unknown title passes null to
        // onOptionsItemSelected.
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        a.onOptionsItemSelected(m.findMenuItem(title));
    }

    // AsyncTasks run one after another: once a later one has run, the earlier results are posted
    private static void settle() throws InterruptedException {
        // The latch task queues behind every pending AsyncTask; the 60-second wait allows for slow
        // recognition, and idling the main looper afterwards delivers what those tasks posted,
        // such as onPostExecute.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(60, SECONDS));
        ShadowLooper.idleMainLooper();
    }

    private static String image(String... lines) throws Exception {
        // Lines are drawn in the default black at text size 64 from x=30, with baselines 200 apart
        // starting at 100. Two lines therefore sit at 100 and 300, while a third at 500 would fall
        // below the 400-pixel height.
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(64);
        for (int i = 0; i < lines.length; i++) {
            c.drawText(lines[i], 30, 100 + i * 200, p);
        }
        // Every call writes the same shot.png, so a later call replaces an earlier image; with no
        // lines the image is plain white.
        File f = new File(Environment.getExternalStorageDirectory(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }
}
