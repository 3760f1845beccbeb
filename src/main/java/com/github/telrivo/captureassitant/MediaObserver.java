/*
 * Watches media store changes for SnapService and opens the crop screen for a fresh screenshot.
 * onChange runs on the service's handler thread and queries the changed URI for its file path. The
 * path must contain "Screenshots", the file must exist and have been modified within the last five
 * seconds, and the path must not repeat the one opened last. An accepted path is written to the
 * service's lastPath before the crop screen is launched, and the cursor is closed on every path
 * out.
 */
package com.github.telrivo.captureassitant;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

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
        Cursor cursor = null;
        try {
            cursor = service.getContentResolver().query(uri,
                    new String[]{
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATA
                    }, null, null, null);

            // moveToLast takes the final row when the URI covers many rows, and an empty result
            // stops here.
            if (cursor == null || !cursor.moveToLast()) {
                return;
            }
            final String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            Log.i("SnapService", "onChange: File: " + filePath);
            if (filePath.contains("Screenshots")) {
                File file = new File(filePath);
                if (!file.exists()) {
                    return;
                }
                // Changes to older files are ignored, such as a screenshot modified six seconds
                // ago.
                if (file.lastModified() < System.currentTimeMillis() - 5000) {
                    return;
                }
                if (!TextUtils.isEmpty(service.lastPath)) {
                    // A repeat of the last path, any path containing it, or a "~" copy written by
                    // CropActivity is ignored, so one screenshot opens one crop screen.
                    if (filePath.equals(service.lastPath) || filePath.contains(service.lastPath) || filePath.contains("~")) {
                        return;
                    }
                }
                service.lastPath = filePath;
                service.openCrop(Uri.fromFile(file));
            }
        } catch (Exception e) {
            // A failed query only skips this change
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
