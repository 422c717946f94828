// Stand-in for Google Mobile Ads' interstitial: a load always succeeds and showing shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public h(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Loads: on the main thread it counts as loaded and the listener set by then is told. */
    public void a(c_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /** Whether the ad has loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the ad: nothing to show. */
    public void b() {
    }
}
