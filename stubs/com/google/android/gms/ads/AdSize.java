// Stand-in for Google Mobile Ads' ad size: a height in dp; the width is the screen's.
package com.google.android.gms.ads;

public final class AdSize {
    /** The smart banner: as wide as the screen, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
