// Stand-in for the ColorPickerView library's ColorPanelView: a rectangle filled with one colour, with a thin border.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The grey frame is one dp thick: at density 2, the set colour is inset 2 px from each padded
 * edge.
 */
public class ColorPanelView extends View {
    private final Paint paint = new Paint();
    private final float border;
    private int color = 0xff000000;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border = getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        paint.setColor(0xff6e6e6e);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(color);
        canvas.drawRect(left + border, top + border, right - border, bottom - border, paint);
    }
}
