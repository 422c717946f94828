package com.screenshot.screen.capture;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages through the files CaptureFragment lists, in the same order, opened at the "postoselect"
 * position. A tap opens the file in EditScreenshot or ShowRecord; when that screen returns, this
 * one ends with RESULT_OK so that the grid reloads.
 */
public class PagerActivity extends BaseActivity {
    ArrayList<String> filePaths;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePaths = CaptureFragment.listCaptures(this);
        // The folder can be gone by now; the pager is then empty.
        if (filePaths == null)
            filePaths = new ArrayList<>();
        pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = new ImageView(container.getContext());
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                final String path = filePaths.get(position);
                if (isVideo(path))
                    view.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path,
                            MediaStore.Images.Thumbnails.MINI_KIND));
                else
                    view.setImageBitmap(BitmapFactory.decodeFile(path));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFile(path);
                    }
                });
                return view;
            }

            @Override
            public int getCount() {
                return filePaths.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("postoselect", 0));
        setContentView(pager);
    }

    static boolean isVideo(String path) {
        return path.endsWith(".mp4") || path.endsWith(".3gp");
    }

    /**
     * Opens a video in ShowRecord and an image in EditScreenshot, for a result.
     */
    void openFile(String path) {
        Intent intent;
        if (isVideo(path)) {
            intent = new Intent(this, ShowRecord.class);
            intent.putExtra("video-path", path);
        } else {
            intent = new Intent(this, EditScreenshot.class);
            intent.putExtra("image-path", path);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file may have been edited or deleted there, so the grid reloads either way.
        setResult(RESULT_OK);
        finish();
    }
}
