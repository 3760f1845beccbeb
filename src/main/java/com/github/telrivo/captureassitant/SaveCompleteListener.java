package com.github.telrivo.captureassitant;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

/**
 * Runs when the crop view finishes saving. It records a copied file in the media store, then
 * closes the activity; a failed save only hides the progress and says so.
 */
class SaveCompleteListener implements com.theartofdev.edmodo.cropper.l {
    final CropActivity activity;

    SaveCompleteListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(CropImageView view, Bitmap bitmap, Uri uri, Exception e) {
        activity.hideProgress();
        // A failed save keeps the screen open, so the crop can be tried again.
        if (e != null) {
            Toast.makeText(activity, R.string.crop_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, R.string.crop_done, Toast.LENGTH_SHORT).show();
        // Non-null only for a "~1" copy. An overwritten source is not inserted again.
        if (activity.mediaValues != null) {
            long time = System.currentTimeMillis() / 1000;
            activity.mediaValues.put(MediaStore.Images.Media.DATE_MODIFIED, time);
            // The WIDTH and HEIGHT columns exist from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bitmap != null) {
                activity.mediaValues.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
                activity.mediaValues.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
            }
            // The output uri is a file path, so its length gives the saved size in bytes.
            File file = new File(uri.getPath());
            activity.mediaValues.put(MediaStore.Images.Media.SIZE, file.length());
            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, activity.mediaValues);
        }
        activity.finish();
    }
}
