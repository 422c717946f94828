package com.screenshot.screen.capture.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Shows an image fitted in the view (aspect ratio kept, centred). Where the user paints with a
 * finger, the image's square cells are filled with their average colour.
 */
public class MosaicView extends View {
    private Bitmap bitmap;      // the image at its own size, painted cells already filled
    private boolean[][] painted; // [row][column]
    private int cell;
    private String outPath;
    private float scale, left, top, lastX, lastY;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MosaicView(Context context) {
        super(context);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the image at path; any painted cells are dropped. */
    public void setSrcPath(String path) {
        bitmap = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        cell = Math.max(4, Math.max(w, h) / 40);
        painted = new boolean[(h + cell - 1) / cell][(w + cell - 1) / cell];
        invalidate();
    }

    /** Names the file that getMosaicBitmap writes to (JPEG for ".jpg", else PNG). */
    public void setOutPath(String path) {
        outPath = path;
    }

    /** Returns a copy of the image with the painted cells, or null before a source is set. */
    public Bitmap getMosaicBitmap() {
        if (bitmap == null)
            return null;
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (outPath != null) {
            try {
                FileOutputStream fos = new FileOutputStream(outPath);
                out.compress(outPath.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
                        : Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    // The fit transform: image pixel (x, y) is shown at (left + x * scale, top + y * scale).
    private void fit() {
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        left = (getWidth() - bitmap.getWidth() * scale) / 2;
        top = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null)
            return;
        fit();
        canvas.drawBitmap(bitmap, null, new RectF(left, top,
                left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        fit();
        float x = (event.getX() - left) / scale, y = (event.getY() - top) / scale;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        // Steps of at most half a cell from the last point, so a fast stroke leaves no gaps.
        int steps = (int) (Math.hypot(x - lastX, y - lastY) * 2 / cell) + 1;
        for (int i = 1; i <= steps; i++)
            paintAt(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    // The brush is one cell wide, centred on (x, y) in image pixels.
    private void paintAt(float x, float y) {
        int c0 = Math.max(0, (int) Math.floor((x - cell / 2f) / cell));
        int c1 = Math.min(painted[0].length - 1, (int) Math.floor((x + cell / 2f) / cell));
        int r0 = Math.max(0, (int) Math.floor((y - cell / 2f) / cell));
        int r1 = Math.min(painted.length - 1, (int) Math.floor((y + cell / 2f) / cell));
        for (int r = r0; r <= r1; r++)
            for (int c = c0; c <= c1; c++)
                if (!painted[r][c]) {
                    painted[r][c] = true;
                    fillCell(c * cell, r * cell);
                }
    }

    // Fills the cell whose top-left pixel is (x0, y0) with the cell's average colour.
    private void fillCell(int x0, int y0) {
        int w = Math.min(cell, bitmap.getWidth() - x0), h = Math.min(cell, bitmap.getHeight() - y0);
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, x0, y0, w, h);
        long a = 0, r = 0, g = 0, b = 0;
        for (int p : px) {
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        int n = px.length;
        Arrays.fill(px, (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n));
        bitmap.setPixels(px, 0, w, x0, y0, w, h);
    }
}
