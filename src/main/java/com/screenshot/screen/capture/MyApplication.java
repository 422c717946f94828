package com.screenshot.screen.capture;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialModule;

/**
 * Registers the icon fonts that every IconDrawable in the app draws from.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Iconify.with(new MaterialModule()).with(new FontAwesomeModule());
    }
}
