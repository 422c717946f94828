package com.screenshot.screen.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Started by the notification's SCREEN CAPTURE button (API 21 and up). Asks for the screen capture
 * permission, takes one frame of the screen, saves it as a PNG in the ScreenshotSnap folder and
 * opens it in EditScreenshot.
 */
public class ScreenCaptureActivity extends Activity {
    static final int REQUEST_CAPTURE = 1;
    MediaProjection projection;
    VirtualDisplay virtualDisplay;
    ImageReader imageReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        // From API 34 a projection needs a callback before it makes a virtual display.
        projection.registerCallback(new MediaProjection.Callback() {}, null);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        // The first frame the virtual display delivers is the screenshot.
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                saveScreenshot(toBitmap(reader.acquireNextImage()));
            }
        }, null);
        virtualDisplay = projection.createVirtualDisplay("ScreenCapture", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    /** Copies an RGBA_8888 frame into a bitmap of the frame's size and closes the image. */
    static Bitmap toBitmap(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        int width = image.getWidth();
        int height = image.getHeight();
        // Rows may be longer than width pixels; the bitmap takes the padded rows, then is cropped.
        int rowPixels = plane.getRowStride() / plane.getPixelStride();
        Bitmap padded = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(plane.getBuffer());
        image.close();
        return Bitmap.createBitmap(padded, 0, 0, width, height);
    }

    /**
     * Stops the capture, writes bitmap as a new PNG in the capture folder, has it scanned, opens it
     * in EditScreenshot and finishes.
     */
    void saveScreenshot(Bitmap bitmap) {
        virtualDisplay.release();
        imageReader.close();
        projection.stop();
        File dir = new File(Environment.getExternalStorageDirectory() + "/ScreenshotSnap");
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, "Screenshot_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaScanner.scanMediaFile(this, file.getAbsolutePath());
        Intent intent = new Intent(this, EditScreenshot.class);
        intent.putExtra("image-path", file.getAbsolutePath());
        startActivity(intent);
        finish();
    }
}
