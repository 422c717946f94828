/*
 * A fragment that lets the user switch a screenshot-capture mode on and off and open a list of
 * saved videos. The mode lives in the "isRunService" flag of the "Settings" preferences, so the
 * button label survives restarts. On Lollipop and later, starting the mode posts an ongoing
 * notification with id 0 whose buttons launch capture, recording and the main screen; stopping
 * cancels it. On older releases the mode starts or stops ScreenService instead and explains the
 * hardware-key screenshot gesture. On tablets the second button opens an app-store search.
 */
package com.screenshot.screen.capture;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

public class MainFragment extends Fragment {
    /**
     * Both buttons are looked up in onCreateView and must be set before initButtons runs, because
     * it dereferences them directly.
     */
    View startButton = null, viewPicsButton = null;
    Context context = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the click handlers, the dialogs and showNotification, which all run after
        // onCreateView has returned.
        context = container.getContext();
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        startButton = view.findViewById(R.id.start_capture);
        viewPicsButton = view.findViewById(R.id.view_pics);
        // On tablets only the label changes here; the matching click behaviour, a store search
        // instead of VideoList, is chosen again at click time.
        if(getResources().getBoolean(R.bool.isTablet))
        {
            TextView textView=(TextView)viewPicsButton.findViewById(R.id.textViewg);
            textView.setText("More Apps");
        }
        initButtons();
        return view;
    }

    public void initButtons() {
        // The button's initial label and colour come from the persisted flag, so reopening the
        // screen shows "STOP CAPTURE" while the mode is still on.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        Boolean isRunService = sharedPrefs.getBoolean("isRunService", false);
        if (!isRunService) {
            startButton.setTag("start");
            TextView textView=(TextView)startButton.findViewById(R.id.textViewc);
            textView.setText("START CAPTURE");
            setButtonIdleStyle(startButton);
        }
        else {
            startButton.setTag("stop");
            TextView textView=(TextView)startButton.findViewById(R.id.textViewc);
            textView.setText("STOP CAPTURE");
            setButtonRunningStyle(startButton);
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read again on each click rather than taken from the view tag, so the
                // stored preference alone decides whether this click starts or stops.
                SharedPreferences sharedPrefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();
                Boolean isRunService = sharedPrefs.getBoolean("isRunService", false);
                if (!isRunService) {
                    try {
                        // showNotification runs before the flag is written, so if it throws, the
                        // catch skips the put and commit and the flag stays false.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            showNotification(context);
                        sharedPrefsEdit.putBoolean("isRunService", true);
                        TextView textView=(TextView)view.findViewById(R.id.textViewc);
                        textView.setText("STOP CAPTURE");
                        setButtonRunningStyle(view);
                        sharedPrefsEdit.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The tutorial appears once, on the first start on Lollipop or later, and
                    // "isfirsttime" is then stored as false; older releases get the
                    // key-combination dialog below instead.
                    Boolean isfirstime = sharedPrefs.getBoolean("isfirsttime", true);
                    if (isfirstime && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        showTutorial();
                        sharedPrefsEdit.putBoolean("isfirsttime", false);
                        sharedPrefsEdit.commit();
                    }
                    // Before Lollipop no notification is posted, so the background service is
                    // started and the user is told how to take screenshots with the hardware keys.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Intent service = new Intent(getActivity(), ScreenService.class);
                        getActivity().startService(service);
                        new android.support.v7.app.AlertDialog.Builder(context).setMessage(" You can take screenshots by pressing and holding the Power button and Volume-down button at the same time for 2 seconds. \n\n If that doesn't work try pressing and holding the Power button and Home button at the same time for 2 seconds. ").setPositiveButton("OK",null).create().show();
                    }

                }
                else {
                    // Stopping while ScreenRecordActivity.recording is set also opens ScreenRecordActivity
                    // with from=main.
                    if(ScreenRecordActivity.recording)
                    {
                        // FLAG_ACTIVITY_NEW_TASK is set because the intent is started with the
                        // fragment's stored context rather than from an activity's own task.
                        Intent intent = new Intent(context, ScreenRecordActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from","main");
                        startActivity(intent);
                    }
                    // Id 0 is the same id showNotification posts with, so this removes the ongoing
                    // capture notification.
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(0);
                    view.setTag("start");
                    TextView textView=(TextView)view.findViewById(R.id.textViewc);
                    textView.setText("START CAPTURE");
                    setButtonIdleStyle(view);
                    sharedPrefsEdit.putBoolean("isRunService", false);
                    sharedPrefsEdit.commit();
                    // Mirrors the start path: only pre-Lollipop devices run ScreenService, so only
                    // they need it stopped.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Intent service = new Intent(getActivity(), ScreenService.class);
                        getActivity().stopService(service);
                    }
                }
            }
        });

        viewPicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tablet check is repeated here so the click matches the "More Apps" label set
                // in onCreateView.
                boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
                if(tabletSize)
                {
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
                    startActivity(intent);
                }
                else
                {
                    Intent intent=new Intent(context,VideoList.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Inflates the showcase layout into a dialog with a single OK button that only dismisses it;
     * nothing is stored here, and the caller records that it was shown.
     */
    public void showTutorial(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialodshowcase, null);
        builder.setView(view);
        builder.setPositiveButton("OK", null);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds the ongoing notification from the widget layout, wires its three buttons to
     * activities and posts it with id 0, so each call replaces the previous one. It is static so
     * other code can refresh the notification with only a Context.
     */
    static void showNotification(Context context) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.widget);
        String NOTIFICATION_CHANNEL_ID = "78";
        // setOngoing keeps the notification from being swiped away while the mode is on.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_camrec).setContent(contentView).setOngoing(true);
        NotificationManager mNotificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later require a channel; it is created with no sound, and creating it
        // again with the same id keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            notificationChannel.setSound(null,null);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Request code 0 with NO_HISTORY, so the capture activity is not kept on the back stack
        // after it finishes.
        contentView.setOnClickPendingIntent(R.id.button1, createCapturePendingIntent(context));

        // The record button's label and colour reflect ScreenRecordActivity.recording when this runs.
        // ScreenRecordActivity posts the notification again when recording starts, and when it
        // stops unless the home screen stopped it.
        if(ScreenRecordActivity.recording)
        {
            contentView.setTextViewText(R.id.button2,"STOP RECORDING");
            contentView.setTextColor(R.id.button2,Color.RED);
        }
        else
        {
            contentView.setTextViewText(R.id.button2,"SCREEN RECORD");
            contentView.setTextColor(R.id.button2,Color.GREEN);
        }
        contentView.setOnClickPendingIntent(R.id.button2, createRecordPendingIntent(context));

        // The "more options" button reopens MainActivity.
        contentView.setOnClickPendingIntent(R.id.more_option, createMainPendingIntent(context));
        mNotificationManager.notify(0, mBuilder.build());
    }
    /**
     * The record and main intents share request code 1 but target different activities, so the
     * system keeps them as separate PendingIntents.
     */
    private static PendingIntent createRecordPendingIntent(Context context) {
        Intent intent = new Intent(context, ScreenRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }
    private static PendingIntent createCapturePendingIntent(Context context) {
        Intent intent = new Intent(context, ScreenCaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }
    private static PendingIntent createMainPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }

    /**
     * Red background while the mode is on; setButtonIdleStyle restores green.
     */
    private void setButtonRunningStyle(View view){
        view.setBackgroundColor(Color.parseColor("#f44336"));
    }
    private void setButtonIdleStyle(View view){
        view.setBackgroundColor(Color.parseColor("#4caf50"));
    }
}
