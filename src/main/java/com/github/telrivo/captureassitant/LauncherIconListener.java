/*
 * Reacts to the launcher_icon switch by enabling or disabling the MainActivity component through
 * the package manager, with DONT_KILL_APP so the running app is not stopped.
 */
package com.github.telrivo.captureassitant;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.Preference;

class LauncherIconListener implements Preference.OnPreferenceChangeListener {
    final SettingFragment fragment;

    LauncherIconListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean) {
            boolean enable = (boolean) newValue;
            if (fragment.getActivity() != null) {
                fragment.getActivity().getPackageManager()
                        .setComponentEnabledSetting(new ComponentName(fragment.getActivity(), MainActivity.class),
                                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
            }
        }
        // Returns true even for a non-Boolean value or a detached fragment, so the preference
        // keeps every new value.
        return true;
    }
}
