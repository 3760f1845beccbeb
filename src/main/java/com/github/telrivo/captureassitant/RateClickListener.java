package com.github.telrivo.captureassitant;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

class RateClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Supplies the activity, for the package name and the toast, and also startActivity.
     * getActivity() must not be null here, so the fragment has to be attached when a click comes.
     */
    final SettingFragment fragment;

    RateClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fragment.getActivity().getPackageName()));
        boolean result = true;
        // With no app store, a toast is shown and false reports the click as unhandled.
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.cant_find_market, Toast.LENGTH_SHORT)
                    .show();
            result = false;
        }
        return result;
    }
}
