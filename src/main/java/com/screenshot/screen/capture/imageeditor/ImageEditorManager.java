package com.screenshot.screen.capture.imageeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

/**
 * The text tool's input step: asks the user for a caption and hands it, with the saved text
 * colour, to the registered listener.
 */
public class ImageEditorManager {
    private static ImageEditorManager instance;
    private Context context;
    private EditorListener listener;

    public interface EditorListener {
        void onEdit(String text, int color);
    }

    /** Each call replaces the context (the activity that shows the dialog). */
    public static ImageEditorManager getInstance(Context context) {
        if (instance == null)
            instance = new ImageEditorManager();
        instance.context = context;
        return instance;
    }

    /**
     * Keeps listener and asks for the text. On OK the latest listener gets the text and the
     * colour saved under "color_3".
     */
    public void registerListener(EditorListener listener) {
        this.listener = listener;
        final Context ctx = context;
        final EditText input = new EditText(ctx);
        new AlertDialog.Builder(ctx)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = PreferenceManager.getDefaultSharedPreferences(ctx)
                                .getInt("color_3", 0xff2f6699);
                        ImageEditorManager.this.listener.onEdit(input.getText().toString(), color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
