// Stand-in for Google Mobile Ads' banner view: a plain bar showing "Ad"; a load always succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sizes the bar to the ad size: the screen's width and the size's height (dp). */
    public void setAdSize(AdSize size) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        setMinWidth(metrics.widthPixels);
        setMinHeight((int) (size.height * metrics.density + 0.5f));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads: the listener set by then is told "loaded" on the main thread. */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Resumes; nothing to do. */
    public void resume() {
    }

    /** Destroys: drops a pending load callback. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
