/*
 * Handles a click on the feedback preference by opening an email composer to a fixed address, with
 * the app name followed by the feedback string as the subject.
 */
package com.github.telrivo.captureassitant;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

class FeedbackClickListener implements Preference.OnPreferenceClickListener {
    final SettingFragment fragment;

    FeedbackClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the choice to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_name) + " " + fragment.getString(R.string.feedback));
        boolean result = true;
        // Without an email app startActivity throws; the user then gets a toast, and false marks
        // the click as unhandled.
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.cant_find_email, Toast.LENGTH_SHORT)
                    .show();
            result = false;
        }
        return result;
    }
}
