// Stand-in for the ColorPickerView library's ColorPickerView: a saturation/value square and a hue bar picked by touch.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /** Hue (0..360), saturation and value (0..1) of the current colour. */
    private final float[] hsv = {0f, 0f, 0f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnColorChangedListener listener;
    /** True while a touch that started in the hue bar is tracked. */
    private boolean trackingHue;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the colour (its alpha is dropped) and tells the listener when callback is true. */
    public void setColor(int color, boolean callback) {
        Color.colorToHSV(color, hsv);
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    /** The current colour, opaque. */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /** The saturation/value square: the content area left of the hue bar. */
    private RectF squareRect() {
        return new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight() - 40 * density, getHeight() - getPaddingBottom());
    }

    /** The hue bar, 30dp wide at the right of the content area, hue 0 at the top. */
    private RectF hueRect() {
        float right = getWidth() - getPaddingRight();
        return new RectF(right - 30 * density, getPaddingTop(), right, getHeight() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF square = squareRect();
        RectF hue = hueRect();
        int pure = Color.HSVToColor(new float[] {hsv[0], 1f, 1f});
        Shader value = new LinearGradient(square.left, square.top, square.left, square.bottom,
                0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(square.left, square.top, square.right, square.top,
                0xffffffff, pure, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(square, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] {i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(hue.left, hue.top, hue.left, hue.bottom, hues, null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(hue, paint);
        paint.setShader(null);

        markerPaint.setColor(hsv[2] > 0.5f ? 0xff000000 : 0xffffffff);
        canvas.drawCircle(square.left + hsv[1] * square.width(), square.top + (1 - hsv[2]) * square.height(),
                6 * density, markerPaint);
        markerPaint.setColor(0xffffffff);
        float y = hue.top + hsv[0] / 360f * hue.height();
        canvas.drawRect(hue.left, y - 2 * density, hue.right, y + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackingHue = event.getX() >= hueRect().left;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            default:
                return true;
        }
        if (trackingHue) {
            RectF hue = hueRect();
            // stops just short of 360, which would wrap back to the red at the top
            hsv[0] = clamp((event.getY() - hue.top) / hue.height()) * 359.9f;
        } else {
            RectF square = squareRect();
            hsv[1] = clamp((event.getX() - square.left) / square.width());
            hsv[2] = 1 - clamp((event.getY() - square.top) / square.height());
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        return true;
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
