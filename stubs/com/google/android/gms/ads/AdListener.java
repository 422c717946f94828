// Stand-in for Google Mobile Ads' ad listener: callbacks for a banner or interstitial load.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called on the main thread when an ad has loaded. */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
