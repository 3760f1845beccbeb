/*
 * Tracks the hide animation of CropActivity's toolbar. animating is set at the start so taps are
 * ignored, and at the end the toolbar is marked hidden and taps work again.
 */
package com.github.telrivo.captureassitant;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class HideToolbarListener extends AnimatorListenerAdapter {
    final CropActivity activity;

    HideToolbarListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.toolbarVisible = false;
        activity.animating = false;
    }
}
