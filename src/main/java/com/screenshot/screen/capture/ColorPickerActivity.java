/*
 * Lets the user pick a colour. It starts from the int stored under "color_3" in the default shared
 * preferences, or black if none is stored, and shows the starting and current colours side by
 * side. OK writes the pick back under the same key and returns RESULT_OK. Cancel finishes without
 * saving.
 */
package com.screenshot.screen.capture;

import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ColorPickerActivity extends Activity implements ColorPickerView.OnColorChangedListener, View.OnClickListener {
    private ColorPickerView colorPicker;
    private ColorPanelView newColorPanel;
    private ColorPanelView oldColorPanel;

    private Button okButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requests a full 8-bits-per-channel window so the picker's gradients are not drawn at
        // reduced colour depth.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_color_picker);
        initViews();
    }

    private void initViews()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int defaultColor = sharedPreferences.getInt("color_3", Color.BLACK);

        colorPicker = (ColorPickerView) findViewById(R.id.color_picker_view);
        oldColorPanel = (ColorPanelView) findViewById(R.id.color_panel_old);
        newColorPanel = (ColorPanelView) findViewById(R.id.color_panel_new);

        okButton = (Button) findViewById(R.id.okButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        ((LinearLayout) oldColorPanel.getParent()).setPadding(colorPicker.getPaddingLeft(), 0,
                colorPicker.getPaddingRight(), 0);
        colorPicker.setOnColorChangedListener(this);
        colorPicker.setColor(defaultColor, true);
        // The old panel keeps the starting colour for comparison, while onColorChanged updates
        // only the new panel.
        oldColorPanel.setColor(defaultColor);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onColorChanged(int color) {
        // Reads the current colour back from the picker on every change, keeping the new panel in
        // step with it.
        newColorPanel.setColor(colorPicker.getColor());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putInt("color_3", colorPicker.getColor());
                // commit() writes synchronously, so the stored colour is in place before the
                // caller receives RESULT_OK and reads it.
                editor.commit();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.cancelButton:
                // No setResult here, so the caller gets the Activity default, RESULT_CANCELED.
                finish();
                break;
        }
    }

}
