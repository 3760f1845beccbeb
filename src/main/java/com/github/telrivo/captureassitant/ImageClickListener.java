/*
 * Makes a tap on the crop image show or hide CropActivity's toolbar through toggleToolbar.
 */
package com.github.telrivo.captureassitant;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final CropActivity activity;

    ImageClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleToolbar();
    }
}
