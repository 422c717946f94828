/*
 * Holds one ScreenshotObserver on a single folder under external storage for the service's whole
 * lifetime, from onCreate to onDestroy. Each completed write of a .png or .jpg file there starts
 * EditScreenshot with the path the observer reports.
 */
package com.screenshot.screen.capture;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

/**
 * Runs below API 21 while capture is on: watches the system's screenshot folders and opens each
 * new screenshot in EditScreenshot.
 */
public class ScreenService extends Service {
    ScreenshotObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        observer = new ScreenshotObserver(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Pictures/Screenshots/", ScreenshotObserver.DEFAULT_MASK) {
            @Override
            public void onEvent(int event, String path) {
                // CLOSE_WRITE: the screenshot has been written completely.
                if (event == FileObserver.CLOSE_WRITE
                        && (path.endsWith(".png") || path.endsWith(".jpg"))) {
                    Intent intent = new Intent(ScreenService.this, EditScreenshot.class);
                    intent.putExtra("image-path", path);
                    // A service has no task of its own, so an activity started from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        observer.startWatching();
    }

    @Override
    public void onDestroy() {
        observer.stopWatching();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding gets null.
        return null;
    }
}
