package com.screenshot.screen.capture;

import android.os.Bundle;

/**
 * Shows SettingsFragment, a framework PreferenceFragment, as the whole screen.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Settings");
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
