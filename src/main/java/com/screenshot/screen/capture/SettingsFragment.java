/*
 * Builds the settings screen from the XML resource and adds two preferences in code: a
 * video-quality list and a privacy-policy link. Choosing a quality writes matching bit-rate and
 * frame-rate strings into the default shared preferences, where other code can read them.
 * Unchecking the show-touches box also turns off the system touch indicator on Lollipop and
 * earlier.
 */
package com.screenshot.screen.capture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        // The cast assumes settings.xml declares "prefshowtouches" as a checkbox.
        CheckBoxPreference prefShowTouches = (CheckBoxPreference) getPreferenceManager().findPreference("prefshowtouches");
        prefShowTouches.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only unchecking acts here; returning true lets the new value be saved in both
                // cases.
                if (newValue instanceof Boolean && !(boolean)newValue) {
                    // On these releases the system "show_touches" setting is written directly; on
                    // newer releases only the app's own preference changes.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                        Settings.System.putInt(getActivity().getContentResolver(), "show_touches", 0);
                }
                return true;
            }
        });
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Entries and values are the same strings, so the stored "videoqty" is the visible label,
        // spelled "Mediam" for the middle choice.
        ListPreference videoQualityPreference = new ListPreference(getActivity());
        videoQualityPreference.setKey("videoqty");
        videoQualityPreference.setTitle("Video Quality");
        CharSequence[] entries = {"Low", "Mediam", "High"};
        videoQualityPreference.setEntries(entries);
        videoQualityPreference.setEntryValues(entries);
        videoQualityPreference.setDefaultValue("Mediam");
        // The summary shows the stored choice, or "Mediam" when none has been saved yet.
        videoQualityPreference.setSummary(sharedPrefs.getString("videoqty","Mediam"));
        preferenceScreen.addPreference(videoQualityPreference);

        videoQualityPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value=(String)newValue;
                preference.setSummary(value);
                preference.setDefaultValue(newValue);
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();
                // The quality is saved together with its derived values in one commit.
                sharedPrefsEdit.putString("videoqty",value);
                if(value.equals("Low"))
                {
                    // Example: choosing "Low" stores bit rate "1" and frame rate "60"; "Mediam"
                    // gives "10" and "30", and any other value gives "20" and "5".
                    sharedPrefsEdit.putString("prefbitrate","1");
                    sharedPrefsEdit.putString("prefframerate","60");
                }
                else if(value.equals("Mediam"))
                {
                    sharedPrefsEdit.putString("prefbitrate","10");
                    sharedPrefsEdit.putString("prefframerate","30");
                }
                else
                {
                    sharedPrefsEdit.putString("prefbitrate","20");
                    sharedPrefsEdit.putString("prefframerate","5");
                }
                sharedPrefsEdit.commit();
                // Returning true also lets the preference framework save the key itself.
                return true;
            }
        });


        Preference privacyPolicy = new Preference(getActivity());
        privacyPolicy.setTitle("Privacy Policy");
        preferenceScreen.addPreference(privacyPolicy);

        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacypolicy.example/2017/03/screenshot-snap-app-does-not-store-or.html"));
                startActivity(intent);
                // Returning false still opens the browser, because startActivity has already been
                // called.
                return false;
            }
        });

    }
}
