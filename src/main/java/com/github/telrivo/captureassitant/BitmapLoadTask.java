/*
 * Decodes the image behind a URI off the main thread and hands it back to CropActivity.
 * doInBackground opens a stream through the activity's content resolver and decodes it.
 * onPostExecute runs on the UI thread, clears the activity's loading flag, hides the progress and
 * shows either the bitmap or the retry view.
 */
package com.github.telrivo.captureassitant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {
    final CropActivity activity;

    BitmapLoadTask(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        return decodeBitmap(params);
    }

    protected Bitmap decodeBitmap(Uri... params) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // Only the first URI is read. A missing file logs its trace and leaves bitmap null,
            // which later brings up the retry view.
            inputStream = activity.getContentResolver().openInputStream(params[0]);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showLoadedBitmap(bitmap);
    }

    protected void showLoadedBitmap(Bitmap bitmap) {
        // Skips a finishing activity. isDestroyed exists only from API 17, so at API 16 and below
        // just isFinishing is checked, and loading stays set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? activity.isFinishing() : activity.isDestroyed() || activity.isFinishing())
            return;
        activity.loading = false;
        activity.hideProgress();
        if (bitmap != null) {
            activity.showBitmap(bitmap);
        } else {
            activity.showRetry();
        }
    }

}
