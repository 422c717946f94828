/*
 * The help intro that MainActivity opens on Lollipop and later. It shows three slides on starting
 * the capture service and on the notification-bar buttons for capturing, recording and stopping a
 * recording. The skip button is hidden and vibration is on. The navigation callbacks do nothing.
 */
package com.screenshot.screen.capture;

import android.graphics.Color;
import android.os.Bundle;

public class MyIntro extends com.github.paolorotolo.appintro.AppIntro {

    @Override
    public void onSkipPressed() {
    }
    @Override
    public void onNextPressed() {

    }

    @Override
    public void onDonePressed() {

    }

    @Override
    public void onSlideChanged() {

    }
    @Override
    public void init(Bundle savedInstanceState) {
        // Each slide takes a title, a description, a drawable and a background colour parsed from
        // hex.
        addSlide(com.github.paolorotolo.appintro.AppIntroFragment.newInstance("CAPTURE SERVICE",
                "Tab START CAPTURE button to start screen capture service.\n", R.drawable.screenshot_1, Color.parseColor("#4617B4")));
        addSlide(com.github.paolorotolo.appintro.AppIntroFragment.newInstance("USE BUTTONS IN NOTIFICATION BAR ",
                "SCREEN CAPTURE - to take screenshot\nSCREEN RECORD - to start record screen.\n", R.drawable.screenshot_2, Color.parseColor("#008287")));
        addSlide(com.github.paolorotolo.appintro.AppIntroFragment.newInstance("STOP RECORD",
                "while recording screen use STOP RECORD button in notification bar to stop your recording.\n", R.drawable.screenshot_4, Color.parseColor("#C27D4F")));
        // Colour of the line separating the slides from the bottom bar.
        setSeparatorColor( Color.parseColor("#2196F3"));
        showSkipButton(false);
        setProgressButtonEnabled(false);
        setVibrate(true);
        setVibrateIntensity(30);
    }
}
