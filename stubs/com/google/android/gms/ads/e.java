// Stand-in for Google Mobile Ads' banner view: a plain bar showing "Ad"; a load always succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class e extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private String adUnitId;

    public e(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sizes the bar to the ad size (dp). */
    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (size.width * density + 0.5f));
        setMinHeight((int) (size.height * density + 0.5f));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads: the listener set by then is told "loaded" on the main thread. */
    public void a(c_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /** Resumes; nothing to do. */
    public void a() {
    }

    /** Destroys: drops a pending load callback. */
    public void c() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
