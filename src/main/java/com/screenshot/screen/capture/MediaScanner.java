package com.screenshot.screen.capture;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

/**
 * One process-wide instance that reads the ad-free setting and handles the temporary screenshot
 * file.
 */
public class MediaScanner {
    // singleton instance
    public static MediaScanner instance;
    
    static Context appContext;

    public MediaScanner() {
        super();
    }
    public boolean isAdFree() {
        SharedPreferences sharedPrefs = appContext.getSharedPreferences(
                "Settings", Context.MODE_PRIVATE);
        // A missing key counts as not ad-free.
        return sharedPrefs.getBoolean("isadfree", false);
    }

    /**
     * Each call replaces the static appContext, so isAdFree reads through whichever context was
     * passed last. The instance itself is created only once.
     */
    public static MediaScanner getInstance(Context appContext) {

        MediaScanner.appContext = appContext;
        if (instance == null) {
            instance = new MediaScanner();

        }

        return instance;
    }


    /*
     * Get the filepath for where to store the temporary screenshot
     * (only this one filepath will be used to store temp screenhots).
     */
    String getTempScreenshotPath() {
        String fileUri = null;
            fileUri = Environment.getExternalStorageDirectory().toString();
        // Same fixed name as saveTempScreenshot, so both refer to one file, and each save replaces
        // the previous one.
        File fileToSave = new File(fileUri, "tempss.jpg");
        fileUri = fileToSave.getAbsolutePath();

        return fileUri;
    }

    // save the screenshot to the usual path. (temporarily, before showing on
    // screen)

    String saveTempScreenshot(Bitmap b) throws IOException {
        String filePath = Environment.getExternalStorageDirectory().toString();


        File fileToSave = new File(filePath, "tempss.jpg");
        // Opening the stream truncates any existing tempss.jpg before the new image is written.
        FileOutputStream out = new FileOutputStream(fileToSave);


        // write Bitmap to file using jpg and 70% quality hint for JPEG:
        try {
            b.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } finally {
            out.close();
        }

        return fileToSave.getAbsolutePath();
    }




    // this will make the media available in the Gallery without rebooting the
    // phone
    public static void scanMediaFile(Context appContext, String path) {
        Intent scanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri thisUri = Uri.fromFile(file);
        scanIntent.setData(thisUri);

        appContext.sendBroadcast(scanIntent);
    }



    /** Keeps the application context, as getInstance does. */
    public static void init(Context appContext) {
        getInstance(appContext);
    }

    /** Static access to the one temporary screenshot file. */
    public static class TempImageStore {
        public static String getPath() {
            return getInstance(appContext).getTempScreenshotPath();
        }

        /** Writes b to the temporary file and returns its path. */
        public static String save(Bitmap b) throws java.io.IOException {
            return getInstance(appContext).saveTempScreenshot(b);
        }
    }

}
