package com.screenshot.screen.capture;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;

import java.io.File;

/**
 * Hosts CaptureFragment and titles the screen with the folder it lists.
 */
public class VideoList extends BaseActivity  {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video_list);
        String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/ScreenshotSnap/";
        // This folder choice must stay the same as in CaptureFragment.listCaptures, so that the title
        // names the folder actually listed. Below API 21 it comes from the "Path" setting, falling
        // back to Pictures/Screenshots and then ScreenCapture.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
            videoPath = settings.getString("Path", "");
            if (videoPath.equals("")) { //default value
                videoPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/Pictures/Screenshots/";
                if (!(new File(videoPath)).exists())
                    videoPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/ScreenCapture/";
            }
        }

		setTitle(videoPath.toUpperCase());
        FragmentManager fm = getSupportFragmentManager();

        //create new fragment
        fm.beginTransaction().add(R.id.content_frame, new CaptureFragment()).commit();
    
	}

    
    @Override
    protected void onResume() {
        super.onResume();
    }



}
