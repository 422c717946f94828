/*
 * Robolectric tests with native graphics that start the app as a launcher would: the package
 * manager's launch intent picks the activity, and the application must be MyApplication. On the
 * default device the home screen's labels, button colour and banner are checked, and the drawn
 * window is saved as a PNG. Under tablet landscape qualifiers the activity must hold a
 * CaptureFragment, and its second button opens a market search instead of the captures.
 */
package com.screenshot.screen.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private Activity launch() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        // The class comes from the manifest's launcher entry, so the test follows whatever
        // activity the manifest names; asSubclass throws ClassCastException if it is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        assertTrue(a.getApplication() instanceof MyApplication);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsHome() throws Exception {
        Activity a = launch();
        View start = a.findViewById(R.id.start_capture);
        assertEquals("START CAPTURE", text(a, R.id.textViewc));
        assertEquals(0xff4caf50, ((ColorDrawable) start.getBackground()).getColor());
        assertEquals("MY CAPTURES", text(a, R.id.textViewg));
        assertTrue(a.findViewById(R.id.view_pics).isShown());
        AdContainer ad = a.findViewById(R.id.adView);
        // The loop polls until the container holds a shown child, idling the main looper between
        // checks so posted work such as an ad load callback can run; the assertion fails once 10
        // seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (ad.getChildCount() == 0 || !ad.getChildAt(0).isShown()) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        // The rendered decor view is saved under target/, relative to the working directory;
        // nothing is asserted about the image.
        try (FileOutputStream o = new FileOutputStream("target/first-screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletShowsCapturesAndMoreApps() throws Exception {
        Activity a = launch();
        assertTrue(((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame2) instanceof CaptureFragment);
        assertEquals("More Apps", text(a, R.id.textViewg));
        a.findViewById(R.id.view_pics).performClick();
        assertEquals("market://search?q=pub:Example Studio",
                shadowOf(a).getNextStartedActivity().getDataString());
    }
}
