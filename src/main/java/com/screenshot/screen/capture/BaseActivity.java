/*
 * Gives every activity that extends it handling for an optional ad banner. When the layout has a
 * view with id adView (cast to AdContainer), onResume resumes its inner adView if one exists and
 * asks the container to load an ad, and onDestroy destroys that inner adView.
 */
package com.screenshot.screen.capture;

import android.os.Bundle;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        if (findViewById(R.id.adView)!=null) {
            if (((AdContainer) findViewById(R.id.adView)).adView != null) {
                ((AdContainer) findViewById(R.id.adView)).adView.resume();
            }
            ((AdContainer) findViewById(R.id.adView)).loadAd();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (findViewById(R.id.adView)!=null) {
            if (((AdContainer) findViewById(R.id.adView)).adView != null) {
                ((AdContainer) findViewById(R.id.adView)).adView.destroy();
            }
        }
        super.onDestroy();
    }
}
