/*
 * Robolectric tests that drive the app from the home screen's start button through the posted
 * notification. Its capture button runs ScreenCaptureActivity against a granted projection, and
 * its record button runs ScreenRecordActivity twice, once to start a recording and once to stop
 * it. The helpers apply notification 0 afresh on every read, so each check sees the latest post.
 * grant and assertScanned clear the recorded starts and broadcasts, so later reads see only what
 * follows.
 */
package com.screenshot.screen.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureRecordTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * ScreenRecordActivity keeps its recording in static fields, so each test sets them back to
     * the not-recording state before it runs.
     */
    @Before
    public void reset() {
        ScreenRecordActivity.recording = ScreenRecordActivity.showTouchesSet = false;
        ScreenRecordActivity.recorder = null;
        ScreenRecordActivity.projection = null;
        ScreenRecordActivity.virtualDisplay = null;
        ScreenRecordActivity.videoPath = null;
    }

    @Test
    public void startPostsNotificationStopCancels() {
        View b = start();
        // Each of the three notification buttons starts a different activity, read back through
        // click.
        assertEquals(ScreenCaptureActivity.class.getName(), click(R.id.button1).getComponent().getClassName());
        assertEquals(ScreenRecordActivity.class.getName(), click(R.id.button2).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), click(R.id.more_option).getComponent().getClassName());
        assertTrue(app.getSharedPreferences("Settings", 0).getBoolean("isRunService", false));
        assertButton(b, "STOP CAPTURE", "#f44336");
        ArrayList<View> v = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(v, "Capture is on.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, v.size());
        b.performClick();
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0));
        assertButton(b, "START CAPTURE", "#4caf50");
        assertFalse(app.getSharedPreferences("Settings", 0).getBoolean("isRunService", true));
        b.performClick();
        // Starting a second time shows no new dialog: the shown-dialog list still holds only the
        // first one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void screenCaptureSavesPngAndOpensEditor() {
        start();
        // The activity asks for the projection first; grant answers that request, and
        // onActivityResult then sets up the reader and the virtual display.
        ScreenCaptureActivity a = grant(Robolectric.buildActivity(ScreenCaptureActivity.class, click(R.id.button1)).setup().get());
        Surface s = a.imageReader.getSurface();
        // Posting a red frame into the ImageReader's surface is what triggers onImageAvailable.
        Canvas c = s.lockHardwareCanvas();
        c.drawColor(Color.RED);
        s.unlockCanvasAndPost(c);
        // The listener was registered from the main thread with a null handler, so it runs only
        // once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent e = shadowOf(app).getNextStartedActivity();
        assertEquals(EditScreenshot.class.getName(), e.getComponent().getClassName());
        File f = new File(e.getStringExtra("image-path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ScreenshotSnap"), f.getParentFile());
        Bitmap p = BitmapFactory.decodeFile(f.getPath());
        // A width equal to the display width shows that toBitmap cropped away any row padding.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, p.getWidth());
        assertEquals(Color.RED, p.getPixel(10, 10));
        assertScanned(f.getPath());
        assertTrue(a.isFinishing());
    }

    @Test
    public void screenRecordStartsAndStops() {
        // The bit rate is stored in Mbit/s, so "20" must reach the recorder as 20000000 bit/s.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefbitrate", "20")
                .putString("prefframerate", "5").putBoolean("prefshowtouches", true).commit();
        View b = start();
        ShadowMediaRecorder r = record(20000000, 5);
        assertRecordButton("STOP RECORDING", Color.RED);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_touches", 0));
        String path = ScreenRecordActivity.videoPath;
        assertTrue(path.matches(Environment.getExternalStorageDirectory() + "/ScreenshotSnap/.*\\.mp4"));
        // A second tap on the record button finds recording set, so onCreate stops the recording
        // instead of asking for permission again.
        Robolectric.buildActivity(ScreenRecordActivity.class, click(R.id.button2)).setup();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
        assertFalse(ScreenRecordActivity.recording);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches", 1));
        assertRecordButton("SCREEN RECORD", Color.GREEN);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowRecord.class.getName(), i.getComponent().getClassName());
        assertEquals(path, i.getStringExtra("video-path"));
        assertScanned(path);
        // With the settings cleared, the defaults "10" and "30" give 10000000 bit/s and 30 frames
        // per second.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        r = record(10000000, 30);
        // Pressing the home-screen button while recording starts ScreenRecordActivity with
        // from=main, so stopping opens no ShowRecord, and notification 0 is absent afterwards.
        b.performClick();
        i = shadowOf(app).getNextStartedActivity();
        assertEquals("main", i.getStringExtra("from"));
        Robolectric.buildActivity(ScreenRecordActivity.class, i).setup();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
        assertFalse(ScreenRecordActivity.recording);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0));
    }

    private View start() {
        View b = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.start_capture);
        b.performClick();
        return b;
    }

    /**
     * Applies the posted notification's RemoteViews to real views on each call, so texts and
     * colours reflect the latest post.
     */
    private View notified(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0).contentView.apply(app, null)
                .findViewById(id);
    }

    private Intent click(int id) {
        notified(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertRecordButton(String text, int colour) {
        TextView t = (TextView) notified(R.id.button2);
        assertEquals(text, t.getText().toString());
        assertEquals(colour, t.getCurrentTextColor());
    }

    /**
     * Answers the projection request (code 1, used by both capture activities) with RESULT_OK and
     * a Binder under the projection extra key, so getMediaProjection is given a binder to read.
     * Earlier starts are then forgotten.
     */
    private <T extends Activity> T grant(T a) {
        ShadowActivity s = shadowOf(a);
        Bundle b = new Bundle();
        b.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        ShadowActivity.IntentForResult p = s.getNextStartedActivityForResult();
        assertEquals(1, p.requestCode);
        s.receiveResult(p.intent, Activity.RESULT_OK, new Intent().putExtras(b));
        shadowOf(app).clearNextStartedActivities();
        return a;
    }

    /**
     * Starts a recording through the notification and checks that the recorder runs with the
     * expected bit rate in bit/s, frame rate and output path, and that the activity finishes at
     * once.
     */
    private ShadowMediaRecorder record(int bitRate, int frameRate) {
        assertTrue(grant(Robolectric.buildActivity(ScreenRecordActivity.class, click(R.id.button2)).setup().get()).isFinishing());
        ShadowMediaRecorder r = shadowOf(ScreenRecordActivity.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
        assertEquals(bitRate, r.getVideoEncodingBitRate());
        assertEquals(frameRate, r.getVideoFrameRate());
        assertEquals(ScreenRecordActivity.videoPath, r.getOutputPath());
        assertTrue(ScreenRecordActivity.recording);
        return r;
    }

    /**
     * Reads only the first broadcast since the last clear, so the scan must be the earliest one;
     * clearing afterwards leaves the next call its own scan.
     */
    private void assertScanned(String path) {
        Intent s = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, s.getAction());
        assertEquals(Uri.fromFile(new File(path)), s.getData());
        shadowOf(app).clearBroadcastIntents();
    }

    /**
     * The start button shows its state in the textViewc label and its plain background colour,
     * given here as a hex string.
     */
    private void assertButton(View b, String text, String colour) {
        assertEquals(text, ((TextView) b.findViewById(R.id.textViewc)).getText().toString());
        assertEquals(Color.parseColor(colour), ((ColorDrawable) b.getBackground()).getColor());
    }
}
