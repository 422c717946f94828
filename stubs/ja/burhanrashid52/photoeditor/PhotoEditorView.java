// Stand-in for PhotoEditor's PhotoEditorView: a frame whose first child is the ImageView showing the image.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PhotoEditorView extends FrameLayout {
    private final ImageView source;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        addView(source, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The ImageView that shows the image; text labels are the children after it. */
    public ImageView getSource() {
        return source;
    }
}
