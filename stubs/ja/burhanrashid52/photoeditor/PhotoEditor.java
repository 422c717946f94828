// Stand-in for PhotoEditor's PhotoEditor: puts draggable text labels over a PhotoEditorView and renders them into the image.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class PhotoEditor {
    private final Context context;
    private final PhotoEditorView parentView;
    private final boolean pinchTextScalable;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        pinchTextScalable = builder.pinchTextScalable;
    }

    /** Puts a text label in the given colour in the middle of the image; the user can drag it. */
    public void addText(String text, int colour) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(colour);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        label.setOnTouchListener(new View.OnTouchListener() {
            private float lastX, lastY, startSpan, startScale;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        startSpan = span(v, event);
                        startScale = v.getScaleX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() > 1) {
                            if (pinchTextScalable && startSpan > 0) {
                                float scale = startScale * span(v, event) / startSpan;
                                v.setScaleX(scale);
                                v.setScaleY(scale);
                            }
                        } else {
                            v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                            v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        }
                        break;
                }
                return true;
            }
        });
        parentView.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Distance between the first two fingers in the parent's scale (event points are view-local). */
    private static float span(View v, MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * v.getScaleX();
    }

    /**
     * Draws the source image with the labels over it into a bitmap of the image's own size. Each
     * label is mapped from view coordinates to image pixels through the inverse of the ImageView's
     * image matrix, which scales its text the same way. The callback is called before returning.
     */
    public void saveAsBitmap(OnSaveBitmap callback) {
        try {
            ImageView source = parentView.getSource();
            Drawable image = source.getDrawable();
            Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
            Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // the image matrix works on the drawable's size, which differs from the pixels only by density
            canvas.scale(bitmap.getWidth() / (float) image.getIntrinsicWidth(),
                    bitmap.getHeight() / (float) image.getIntrinsicHeight());
            Matrix viewToImage = new Matrix();
            source.getImageMatrix().invert(viewToImage);
            canvas.concat(viewToImage);
            canvas.translate(-source.getLeft() - source.getPaddingLeft(), -source.getTop() - source.getPaddingTop());
            for (int i = 1; i < parentView.getChildCount(); i++) {
                View label = parentView.getChildAt(i);
                canvas.save();
                canvas.translate(label.getLeft(), label.getTop());
                canvas.concat(label.getMatrix());
                label.draw(canvas);
                canvas.restore();
            }
            callback.onBitmapReady(out);
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean pinchTextScalable;

        public Builder(Context context, PhotoEditorView parentView) {
            this.context = context;
            this.parentView = parentView;
        }

        /** Lets the user resize text labels with two fingers. */
        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
