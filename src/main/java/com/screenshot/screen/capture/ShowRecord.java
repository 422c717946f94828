/*
 * Shows one recorded video, given by the video-path extra, as a full-screen thumbnail with play,
 * share and delete in the action bar. Tapping the thumbnail or choosing play opens the file in
 * another app through a FileProvider content URI with read permission granted; share sends the
 * same kind of URI through a chooser. Choosing share or play also starts a new EditTask, and
 * onResume asks that task to show its interstitial if one has loaded.
 */
package com.screenshot.screen.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.io.File;

public class ShowRecord extends BaseActivity {
    String videoPath = "";
    EditTask editTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_show);
        // getExtras() is dereferenced directly, so the launching intent must carry extras that
        // include video-path.
        videoPath = getIntent().getExtras().getString("video-path");
        // Made on the main thread while the activity is created. FULL_SCREEN_KIND gives a larger
        // frame than the grid's MINI_KIND, and a null result leaves the view empty.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        ((ImageView)findViewById(R.id.video_thumb)).setImageBitmap(thumb);
        findViewById(R.id.video_thumb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent();
                File file = new File(videoPath);
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setDataAndType(FileProvider.getUriForFile(ShowRecord.this, "com.screenshot.screen.capture.fileprovider", file), "video/*");
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent1);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("play").setIcon(new IconDrawable(this,
                FontAwesomeIcons.fa_play_circle).
                colorRes(R.color.white).actionBarSize()).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("share").setIcon(
                new IconDrawable(this, MaterialIcons.md_share)
                        .colorRes(R.color.white).actionBarSize()).
                setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Delete sits in a submenu whose own item shows the more icon, so it takes two taps.
        SubMenu subMenu1 =  menu.addSubMenu("moreoptions");
        subMenu1.add("Delete");

        MenuItem subMenu1Item = subMenu1.getItem();
        subMenu1Item.setIcon(new IconDrawable(this, MaterialIcons.md_more_vert)
                .colorRes(R.color.white).actionBarSize());

        subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button finishes this activity instead of navigating to a parent.
        if ( id==android.R.id.home) {
            finish();
            return true;

        }
        String what = item.getTitle().toString();
        // Each share or play creates a fresh EditTask, which replaces the one that onResume
        // checks.
        if (what.equals("share")||what.equals("play")) {
            editTask = new EditTask(this);
            editTask.execute(new Void[0]);
        }
        if (what.equals("share")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            File file = new File(videoPath);

            Uri videoURI = FileProvider.getUriForFile(this, "com.screenshot.screen.capture.fileprovider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }else if(what.equals("play")){
            Intent intent1 = new Intent();
            File file = new File(videoPath);
            intent1.setAction(Intent.ACTION_VIEW);
            intent1.setDataAndType(FileProvider.getUriForFile(this, "com.screenshot.screen.capture.fileprovider", file), "video/*");
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent1);
        } else if(what.equals("Delete")){
            File video = new File(videoPath);
            // The activity finishes whether or not the file was actually deleted.
            video.delete();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // editTask stays null until share or play has been chosen, so resumes before that show
        // nothing.
        if (editTask!=null)
        editTask.showIfReady();
        super.onResume();
    }
}
