/*
 * Counterpart of HideToolbarListener for CropActivity's toolbar. It blocks toggles while the
 * slide-in runs and marks the toolbar visible when it ends.
 */
package com.github.telrivo.captureassitant;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ShowToolbarListener extends AnimatorListenerAdapter {
    final CropActivity activity;

    ShowToolbarListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.animating = false;
        activity.toolbarVisible = true;
    }
}
