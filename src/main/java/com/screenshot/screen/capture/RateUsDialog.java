/*
 * A launch-counting "rate us" prompt. Each call to shouldShowRateDialog counts a launch and stores
 * the first-launch time in the "rateus" preferences. From the second counted launch it shows the
 * dialog and hands over the uncommitted editor, whose buttons then decide whether the prompt may
 * return.
 */
package com.screenshot.screen.capture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

public class RateUsDialog {

    /**
     * Returns true only when it has just shown the dialog; once "dontshowagain" is set it returns
     * false without counting.
     */
    public static boolean shouldShowRateDialog(final Context context){
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("rateus", Context.MODE_PRIVATE);
        boolean dontshowagain=prefs.getBoolean("dontshowagain",false);
        if(dontshowagain){
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Example: a stored count of 1 becomes 2 here, which meets the threshold below.
        long launch_count=prefs.getLong("launch_count",0);
        launch_count++;
        editor.putLong("launch_count",launch_count);
        // Zero means no first launch has been recorded yet, so the current time is stored once and
        // kept afterwards.
        Long date_firstLaunch=prefs.getLong("date_firstlaunch",0);
        if(date_firstLaunch ==0){
            date_firstLaunch=System.currentTimeMillis();
            editor.putLong("date_firstlaunch",date_firstLaunch);
        }
        if(launch_count >=2){
            if(System.currentTimeMillis() >= date_firstLaunch + 0){
                // The editor is passed along still holding the new count; the button handlers
                // commit it.
                showRateDialog(context,editor);
                return true;
            }
        }
        // Below the threshold the incremented count is saved so the next launch sees it.
        editor.commit();
        return false;
    }
    /**
     * The three buttons built here are added to a layout that is never set on the dialog; what the
     * user sees comes from the builder's own positive, neutral and negative buttons.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        LinearLayout linearLayout=new LinearLayout(context);

        final Button rateButton=new Button(context);
        rateButton.setText("Rate Screenshot Snap");
        linearLayout.addView(rateButton);

        final Button laterButton=new Button(context);
        laterButton.setText("Remind me later");
        linearLayout.addView(laterButton);

        final Button noButton=new Button(context);
        noButton.setText("No,thanks");
        linearLayout.addView(noButton);

        builder.setTitle("Rate Us");
        builder.setMessage("If you like Screenshot Snap, please give us some stars and comment.\nThanks for your support!");

        builder.setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ActivityNotFoundException is caught so that a device without a store app still
                // reaches the "don't show again" step below.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.screenshot.screen.capture")));
                } catch (android.content.ActivityNotFoundException e) {
                    // no app-store app on this device
                    e.printStackTrace();
                }
                if(editor != null){
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    // Resetting the count to 0 means two more counted launches are needed before
                    // the prompt appears again.
                    editor.putLong("launch_count", 0);
                    editor.commit();
                }
            }
        });
        builder.setNegativeButton("No,thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
            }
        });
        builder.show();
    }
}
