package com.screenshot.screen.capture;

import android.graphics.Color;
import android.os.Bundle;

/**
 * Intro slides opened from the Help menu on API 21 and up.
 */
public class MyIntro extends com.github.paolorotolo.appintro.a_2 {

    @Override
    public void k() {
    }
    @Override
    public void l() {

    }

    @Override
    public void m() {

    }

    @Override
    public void n() {

    }
    @Override
    public void b(Bundle savedInstanceState) {
        // Each slide takes a title, a description, an image and a background colour.
        b(com.github.paolorotolo.appintro.b.a("CAPTURE SERVICE",
                "Tab START CAPTURE button to start screen capture service.\n", R.drawable.screenshot_1, Color.parseColor("#4617B4")));
        b(com.github.paolorotolo.appintro.b.a("USE BUTTONS IN NOTIFICATION BAR ",
                "SCREEN CAPTURE - to take screenshot\nSCREEN RECORD - to start record screen.\n", R.drawable.screenshot_2, Color.parseColor("#008287")));
        b(com.github.paolorotolo.appintro.b.a("STOP RECORD",
                "while recording screen use STOP RECORD button in notification bar to stop your recording.\n", R.drawable.screenshot_4, Color.parseColor("#C27D4F")));
        d( Color.parseColor("#2196F3"));
        b(false);
        a(false);
        c(true);
        e(30);
    }
}
