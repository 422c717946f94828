/*
 * A LinearLayout that, when loadAd is called, adds one smart-banner AdView as its child. It does
 * so only if MediaScanner reports the app is not ad-free, an active network exists and the
 * container has no children yet. The work goes through an AsyncTask whose background step returns
 * null, so the view setup runs in onPostExecute on the UI thread, where views may be created and
 * added. The banner stays hidden until an ad loads; then it is shown and shaken.
 */
package com.screenshot.screen.capture;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdContainer extends LinearLayout {
    /**
     * Null until setupAdView creates it; playShakeAnimation dereferences it, so it must run only
     * after setup, as the onAdLoaded callback does.
     */
    public AdView adView = null;
    Context context = null;
    AdListener adListener = null;

    public AdContainer(Context myContext, AttributeSet attrs) {
        super(myContext, attrs);
        context = myContext;
    }

    public void loadAd(){
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {

                return backgroundTask((String[])params);
            }
            protected String backgroundTask(String...strings ){
                return null;
            }


            @Override
            protected void onPostExecute(Object o) {

                setupAdView((String)o);
            }
            protected void setupAdView(String result){
                // The child-count check means repeated loadAd calls add at most one banner. An
                // ad-free flag or no active network leaves the container empty.
                if (!MediaScanner.getInstance(context).isAdFree() && isNetworkAvailable() && getChildCount() == 0) {
                    adView = new AdView(context);
                    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    adView.setAdSize(AdSize.SMART_BANNER);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    // WRAP_CONTENT with CENTER_HORIZONTAL gravity centres the banner across this
                    // LinearLayout instead of stretching it.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    adView.setLayoutParams(layoutParams);
                    // Starts hidden and is shown only in the listener's onAdLoaded callback; if loading
                    // fails the view stays GONE.
                    adView.setVisibility(View.GONE);
                    adListener = new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            adView.setVisibility(View.VISIBLE);
                            // Runs after the view becomes VISIBLE, so the shake is seen.
                            playShakeAnimation();
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                            super.onAdFailedToLoad(errorCode);
                        }
                    };
                    adView.setAdListener(adListener);
                    addView(adView);
                }
                super.onPostExecute(result);
            }
        }.execute(new String[0]);

    }
    public void playShakeAnimation(){
        // Below Honeycomb the banner is still shown, just without the shake.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shakeanim));
        }
    }
    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // True whenever the system reports an active network; getActiveNetworkInfo returns null
        // when there is no default network.
        return activeNetworkInfo != null;
    }


}
