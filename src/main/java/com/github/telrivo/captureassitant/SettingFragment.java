/*
 * Loads the preference screen from XML and attaches behaviour to its keyed entries: the
 * launcher_icon switch, the feedback and rate items, and an about entry whose title gets a fixed
 * version suffix.
 */
package com.github.telrivo.captureassitant;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
        // findPreference returns null for a key missing from the XML, so each key used here must
        // exist there.
        findPreference("launcher_icon").setOnPreferenceChangeListener(new LauncherIconListener(this));
        findPreference("feedback").setOnPreferenceClickListener(new FeedbackClickListener(this));
        findPreference("rate").setOnPreferenceClickListener(new RateClickListener(this));
        findPreference("about").setTitle(getString(R.string.about) + " v1.2");
    }
}
