package com.github.telrivo.captureassitant;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Opens CropActivity for a screenshot that has just been written.
 */
public class MediaObserver extends ContentObserver {
    final SnapService service;

    public MediaObserver(SnapService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Log.d(SnapService.class.getSimpleName(), "onChange() called with: selfChange = [" + selfChange + "], uri = [" + uri + "]");
        Cursor query = null;
        try {
            query = service.getContentResolver().query(uri,
                    new String[]{
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATA
                    }, null, null, null);

            // The last row is taken as the newest image. An empty result is ignored.
            if (query == null || !query.moveToLast()) {
                return;
            }
            final String file = query.getString(query.getColumnIndex(MediaStore.Images.Media.DATA));
            Log.i("SnapService", "onChange: File: " + file);
            // Only paths containing "Screenshots" count.
            if (file.contains("Screenshots")) {
                File path = new File(file);
                if (!path.exists()) {
                    return;
                }
                // Files modified more than 5000 ms ago are older edits, not a new capture.
                if (path.lastModified() < System.currentTimeMillis() - 5000) {
                    return;
                }
                if (!TextUtils.isEmpty(service.lastPath)) {
                    // Skips repeats of the last path, and "~" names, which CropActivity gives its
                    // cropped copies. An empty lastPath lets the first file through.
                    if (file.equals(service.lastPath) || file.contains(service.lastPath) || file.contains("~")) {
                        return;
                    }
                }
                service.lastPath = file;
                service.openCrop(Uri.fromFile(path));
            }
        } catch (Exception e) {
            // A failed query only skips this change
        } finally {
            if (query != null) {
                query.close();
            }
        }

    }
}
