/*
 * Handles the action button of SettingActivity's accessibility snackbar. It dismisses the
 * snackbar, opens the system accessibility settings screen and shows a long toast asking the user
 * to find and turn on the service.
 */
package com.github.telrivo.captureassitant;

import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

class AccessibilitySettingsListener implements View.OnClickListener {
    final SettingActivity activity;
    final Snackbar snackbar;

    AccessibilitySettingsListener(SettingActivity activity, Snackbar snackbar) {
        this.activity = activity;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        activity.startActivity(intent);
        Toast.makeText(activity, R.string.find_and_open_acc, Toast.LENGTH_LONG).show();
    }
}
