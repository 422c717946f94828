/*
 * Robolectric tests for the settings screen, reached from the main activity's options menu. The
 * open helper builds the main activity, picks the settings entry and starts SettingsActivity with
 * the intent it fired. The tests then click rows of the preference list by position and check the
 * stored preferences, summaries and started intents. Default preferences persist across opens
 * within a test, so a second open shows what the first one stored.
 */
package com.screenshot.screen.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity s;

    private ListView open() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settings is the first entry in the submenu of the second options item.
        m.onOptionsItemSelected(shadowOf(m).getOptionsMenu().getItem(1).getSubMenu().getItem(0));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
        s = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
        return s.findViewById(android.R.id.list);
    }

    private PreferenceScreen screen() {
        return ((PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content))
                .getPreferenceScreen();
    }

    /**
     * With a null view and id 0, the item is selected by position alone. The idle lets any dialog
     * or activity start take effect.
     */
    private static void click(ListView lv, int pos) {
        lv.performItemClick(null, pos, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuOpensSettings() {
        open();
        assertEquals("Settings", s.getTitle().toString());
        String t = "";
        for (int i = 0; i < screen().getPreferenceCount(); i++)
            t += screen().getPreference(i).getTitle() + ";";
        // Titles are joined with semicolons, so both order and count are checked.
        assertEquals("Show touches;Video Quality;Privacy Policy;", t);
    }

    @Test
    public void qualityStoresPairAndSummary() {
        ListView lv = open();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(s);
        // Each entry gives the stored quality label, bitrate and frame rate for list choices 0, 1
        // and 2.
        String[] c = {"Low 1 60", "Mediam 10 30", "High 20 5"};
        for (int i = 0; i < 3; i++) {
            // Row 1 is Video Quality; clicking it opens a list dialog each time.
            click(lv, 1);
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), i);
            assertEquals(c[i], p.getString("videoqty", "") + " " + p.getString("prefbitrate", "")
                    + " " + p.getString("prefframerate", ""));
            // The summary shows only the label, the first word of the stored triple.
            assertEquals(c[i].split(" ")[0], screen().findPreference("videoqty").getSummary());
        }
        open();
        // A fresh screen must build its summary from the stored value left by the last choice.
        assertEquals("High", screen().findPreference("videoqty").getSummary());
    }

    @Test
    public void privacyPolicyOpensPage() {
        // Row 2 is Privacy Policy, which starts a VIEW intent for an http page.
        click(open(), 2);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http", i.getData().getScheme());
    }
}
