/*
 * Action of the snackbar shown when the system says a permission rationale is due. It dismisses
 * the snackbar and requests READ_EXTERNAL_STORAGE.
 */
package com.github.telrivo.captureassitant;

import android.support.design.widget.Snackbar;
import android.view.View;

class PermissionRationaleListener implements View.OnClickListener {
    final SettingActivity activity;
    final Snackbar snackbar;

    PermissionRationaleListener(SettingActivity activity, Snackbar snackbar) {
        this.activity = activity;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
        activity.requestStoragePermission();
    }
}
