package com.screenshot.screen.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Started by the notification's record button (API 21 and up). When not recording, it asks for the
 * screen capture permission, starts recording the screen into a new .mp4 in the ScreenshotSnap
 * folder and finishes. Started again while recording, it stops and saves the recording and opens
 * ShowRecord, or only finishes when the extra "from" is "main".
 */
public class ScreenRecordActivity extends Activity {
    static final int REQUEST_RECORD = 1;
    /** True while a recording runs. */
    public static boolean recording;
    // The recording outlives the activity that started it, so its parts are kept here.
    static MediaRecorder recorder;
    static MediaProjection projection;
    static VirtualDisplay virtualDisplay;
    static String videoPath;
    /** Whether this recording set "show_touches" to 1. */
    static boolean showTouchesSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (recording) {
            stopRecording();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                startRecording(resultCode, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Sets up the recorder from the settings, mirrors the screen into it and starts it, then posts
     * the notification again so that its record button reads STOP RECORDING.
     */
    void startRecording(int resultCode, Intent data) throws IOException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        File dir = new File(Environment.getExternalStorageDirectory() + "/ScreenshotSnap");
        if (!dir.exists())
            dir.mkdirs();
        videoPath = new File(dir, "Record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        boolean audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        recorder = new MediaRecorder();
        if (audio)
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(videoPath);
        recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audio)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The settings store the bit rate in Mbit/s; unset values are those of "Mediam".
        recorder.setVideoEncodingBitRate(Integer.parseInt(prefs.getString("prefbitrate", "10")) * 1000000);
        recorder.setVideoFrameRate(Integer.parseInt(prefs.getString("prefframerate", "30")));
        recorder.prepare();

        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        // From API 34 a projection needs a callback before it makes a virtual display.
        projection.registerCallback(new MediaProjection.Callback() {}, null);
        virtualDisplay = projection.createVirtualDisplay("ScreenRecord", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        showTouchesSet = prefs.getBoolean("prefshowtouches", false);
        if (showTouchesSet)
            Settings.System.putInt(getContentResolver(), "show_touches", 1);
        recording = true;
        MainFragment.showNotification(this);
    }

    /**
     * Stops and saves the recording. Unless started from main, it posts the notification again
     * and opens the recording in ShowRecord.
     */
    void stopRecording() {
        recorder.stop();
        recorder.release();
        virtualDisplay.release();
        projection.stop();
        recorder = null;
        virtualDisplay = null;
        projection = null;
        if (showTouchesSet)
            Settings.System.putInt(getContentResolver(), "show_touches", 0);
        showTouchesSet = false;
        MediaScanner.scanMediaFile(this, videoPath);
        recording = false;
        if (!"main".equals(getIntent().getStringExtra("from"))) {
            MainFragment.showNotification(this);
            Intent intent = new Intent(this, ShowRecord.class);
            intent.putExtra("video-path", videoPath);
            startActivity(intent);
        }
        finish();
    }
}
