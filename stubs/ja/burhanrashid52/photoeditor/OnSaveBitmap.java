// Stand-in for PhotoEditor's OnSaveBitmap: receives the edited image, or the error that stopped it.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

public interface OnSaveBitmap {
    void onBitmapReady(Bitmap bitmap);

    void onFailure(Exception e);
}
