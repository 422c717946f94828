/*
 * The entry screen. It starts Fabric with Answers and Crashlytics, then lays out MainFragment
 * alone in portrait on phones, or MainFragment beside CaptureFragment in landscape when
 * R.bool.isTablet is true. The options menu offers Help, which opens MyIntro on Lollipop and later
 * or a dialog before that. A "more" submenu holds Settings (Lollipop and later only), Rate us and
 * Feedback. Each resume asks for storage permission, then audio permission, each at most once per
 * activity instance.
 */
package com.screenshot.screen.capture;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends BaseActivity {


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.add("Help")
                .setIcon(new IconDrawable(this, MaterialIcons.md_help)
                        .colorRes(R.color.white)
                        .actionBarSize());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // The submenu and its items are matched by title text in onOptionsItemSelected, so any
        // title change must be made in both places.
        SubMenu moreMenu = menu.addSubMenu("more");

        // Settings is added only on Lollipop and later, so the Settings branch in
        // onOptionsItemSelected can fire only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            moreMenu.add("Settings");
        moreMenu.add("Rate us");
        moreMenu.add("Feedback");
        // getItem returns the submenu's own entry, so the overflow icon goes on the action bar
        // button that opens the submenu.
        item = moreMenu.getItem();
        item.setIcon(new IconDrawable(this, MaterialIcons.md_more_vert)
                .colorRes(R.color.white)
                .actionBarSize());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getTitle().equals("Settings")){
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
        }
        else if (item.getTitle().equals("Rate us")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // A market: URI needs an app-store app to handle it; without one, startActivity throws
            // the exception caught below.
            Uri uri = Uri.parse("market://details?id=" + "com.screenshot.screen.capture");
            i.setData(uri);
            try {
                startActivity(i);
            } catch (android.content.ActivityNotFoundException e) {
                // no app-store app on this device
                e.printStackTrace();
            }
        }else if (item.getTitle().equals("Feedback")) {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "support@developer.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback For Android App - Screenshot snap");
            startActivity(Intent.createChooser(intent, "Send Feedback..."));

        }else if(item.getTitle().equals("Help")){
            // This check and the one below are complementary, so exactly one form of help appears.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Intent intent=new Intent(MainActivity.this,MyIntro.class);
                startActivity(intent);
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                android.support.v7.app.AlertDialog.Builder alert=new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                alert.setMessage(" You can take screenshots by pressing and holding the POWER and VOLUME-DOWN buttons at the same time for 2 seconds. \n\n If that doesn't work try pressing and holding the POWER and HOME buttons at the same time for 2 seconds. ").setPositiveButton("OK", null).create().show();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first in onCreate so crash reporting covers the rest of setup.
        Fabric.with(this, new Answers(), new Crashlytics());
        FragmentManager fragmentManager = getSupportFragmentManager();
        MainFragment mainFragment = new MainFragment();
        // Tablets get a two-pane layout locked to landscape; phones get one pane locked to
        // portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_main_tab);

            fragmentManager.beginTransaction().add(R.id.content_frame1, mainFragment).commit();
            CaptureFragment captureFragment = new CaptureFragment();
            fragmentManager.beginTransaction().add(R.id.content_frame2, captureFragment).commit();

        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_main);
            fragmentManager.beginTransaction().add(R.id.content_frame, mainFragment).commit();

        }
        RateUsDialog.shouldShowRateDialog(this);
        setTitle("Screenshot Snap");

    }

    /**
     * The highest request code asked so far, -1 for none. The activity resumes after each
     * permission dialog, so a denied permission is not asked again until the next launch.
     */
    int permissionsAsked = -1;

    @Override
    protected void onResume() {
        // storage permission first, then audio recording
        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (permissionsAsked < 0)
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            permissionsAsked = 0;
        }
        else {
            // Audio is asked only after storage is granted and only if no audio request was made
            // yet. While storage is denied, audio is never asked in this instance.
            if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && permissionsAsked < 1) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                permissionsAsked = 1;
            }
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both cases only show a toast on denial; nothing else reacts to the answer.
        switch(requestCode) {
            case 0: {
                if(permissions.length == 1 && grantResults.length == 1) {
                }
                // grantResults is empty when the request is interrupted, so the length check comes
                // before reading index 0.
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED ) {
                    Toast.makeText(this, "Screenshot snap app cannot do anything without this permission.", Toast.LENGTH_SHORT).show();
                }
            } break;
            case 1: {
                if(permissions.length == 1 && grantResults.length == 1) {
                }
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED ) {
                    Toast.makeText(this, "Screenshot snap app cannot do anything without this permission.", Toast.LENGTH_SHORT).show();
                }
            } break;
        }
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
