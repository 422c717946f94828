/*
 * Runs an empty background step and then, unless the ad-free setting is on or adState is "2",
 * creates and loads an interstitial ad whose display depends on flags it shares with the caller.
 * doInBackground only resets adState to "1" and returns it; onPostExecute then passes it to loadAd
 * on the main thread. The ad can be shown from two places: the listener's onAdLoaded, when
 * pendingShow and appActive are both true, or showIfReady, which first clears pendingShow and then
 * shows an ad that has already loaded.
 */
package com.screenshot.screen.capture;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class EditTask extends AsyncTask {
    Context context = null;
    InterstitialAd interstitialAd = null;
    boolean pendingShow = false;
    boolean appActive = true;
    String adState = "1";
    @Override
    protected Object doInBackground(Object[] params) {

        return resetState((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        loadAd((String) o);
    }

    public EditTask(Context context) {
        this.context = context;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String resetState(Void... params) {
        adState = "1";
        return adState;
    }

    protected void loadAd(String result) {

        // isAdFree reads the isadfree flag from the Settings preferences, which defaults to false,
        // and getInstance stores this context for later calls.
        if (!MediaScanner.getInstance(context).isAdFree() && !adState.equals("2")) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            AdListener adListener = new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.e("","on stop isappactive:isappactive:"+appActive);
                    if (pendingShow && interstitialAd.isLoaded() && appActive) {
                        interstitialAd.show();
                    }
                }
            };
            interstitialAd.setAdListener(adListener);


        }
        super.onPostExecute(result);

    }


    /**
     * Called from ShowRecord.onResume. Returns true only when interstitialAd exists, appActive is
     * true and interstitialAd.isLoaded() returns true.
     */
    public boolean showIfReady() {
        pendingShow = false;
        Log.e("", "on stop isappactive:isappactive1:" + appActive);

        if (!adState.equals("2") && interstitialAd != null) {

            if (interstitialAd.isLoaded() && appActive) {
                interstitialAd.show();
                return true;
            }
        }
        return false;
    }
}
