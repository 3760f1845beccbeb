/*
 * Accessibility service used for its lifetime rather than its events, which it ignores. While
 * running, it watches the external image store through a MediaObserver on its own handler thread.
 * The observer keeps the last opened path in lastPath and calls openCrop, which starts
 * CropActivity from this service's context.
 */
package com.github.telrivo.captureassitant;

import android.accessibilityservice.AccessibilityService;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.view.accessibility.AccessibilityEvent;

import java.io.File;

public class SnapService extends AccessibilityService {
    final Object lock = new Object();
    MediaObserver observer;
    HandlerThread thread;
    Handler handler = new Handler();
    String lastPath;
    static String screenshotPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "Screenshots";

    final void openCrop(Uri uri) {
        CropActivity.launch(this, uri);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("content_observer");
        thread.start();
        observer = new MediaObserver(this, new Handler(thread.getLooper()));
        // Passing true also reports changes to descendant URIs, so changes to single image rows
        // reach onChange.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops callbacks from reaching the destroyed service; quitting ends their
        // thread.
        getContentResolver().unregisterContentObserver(observer);
        thread.quit();
    }
}
