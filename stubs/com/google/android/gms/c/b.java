// Stand-in for Google Mobile Vision's frame: the bitmap a detector reads.
package com.google.android.gms.c;

import android.graphics.Bitmap;

public class b {
    private final Bitmap bitmap;

    b(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Builder for a frame. */
    public static class a_2 {
        private Bitmap bitmap;

        public a_2 a(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public b a() {
            return new b(bitmap);
        }
    }
}
