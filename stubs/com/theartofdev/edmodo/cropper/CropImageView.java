// Stand-in for Android Image Cropper's CropImageView: shows an image with a crop window whose corners the user drags.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {
    private Bitmap bitmap;
    /** Crop window in image pixels. */
    private final Rect cropRect = new Rect();
    /** Maps image pixels to view coordinates. */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /** Corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int corner = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xffffffff);
        framePaint.setStrokeWidth(2 * density);
    }

    /** Shows the bitmap with the crop window over the whole image. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** Loads the image of a file or content Uri; it is decoded directly on the calling thread. */
    public void setImageUriAsync(Uri uri) {
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sets the crop window, in image pixels. */
    public void setCropRect(Rect rect) {
        cropRect.set(rect);
        invalidate();
    }

    /** Returns a new mutable bitmap holding the image inside the crop window. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, cropRect, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        return out;
    }

    /** Rotates the image clockwise by the given degrees; the crop window becomes the whole image. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    /** Fits the image in the content area, keeping its aspect ratio, centred. */
    private void updateMatrix() {
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = new RectF(cropRect);
        matrix.mapRect(image);
        matrix.mapRect(crop);
        // dim the image outside the crop window
        canvas.drawRect(image.left, image.top, image.right, crop.top, dimPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dimPaint);
        framePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(crop, framePaint);
        framePaint.setStyle(Paint.Style.FILL);
        float[] corners = cornersInView();
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(corners[2 * i], corners[2 * i + 1], 6 * density, framePaint);
        }
    }

    /** The crop window's corners in view coordinates, in the order of {@link #corner}. */
    private float[] cornersInView() {
        float[] pts = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] corners = cornersInView();
                float best = 32 * density;
                corner = -1;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(event.getX() - corners[2 * i], event.getY() - corners[2 * i + 1]);
                    if (d < best) {
                        best = d;
                        corner = i;
                    }
                }
                return corner != -1;
            case MotionEvent.ACTION_MOVE:
                if (corner == -1) {
                    return false;
                }
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                float[] p = {event.getX(), event.getY()};
                inverse.mapPoints(p);
                int x = Math.round(Math.max(0, Math.min(bitmap.getWidth(), p[0])));
                int y = Math.round(Math.max(0, Math.min(bitmap.getHeight(), p[1])));
                // the window keeps at least one pixel each way
                if (corner == 0 || corner == 3) {
                    cropRect.left = Math.min(x, cropRect.right - 1);
                } else {
                    cropRect.right = Math.max(x, cropRect.left + 1);
                }
                if (corner == 0 || corner == 1) {
                    cropRect.top = Math.min(y, cropRect.bottom - 1);
                } else {
                    cropRect.bottom = Math.max(y, cropRect.top + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragging = corner != -1;
                corner = -1;
                return dragging;
        }
        return false;
    }
}
