/*
 * Retries a failed image load in CropActivity by hiding the retry text and white background, then
 * starting a new BitmapLoadTask through loadImage.
 */
package com.github.telrivo.captureassitant;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final CropActivity activity;

    RetryClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.retryView.setVisibility(View.GONE);
        activity.whiteBackground.setVisibility(View.GONE);
        activity.loadImage();
    }
}
