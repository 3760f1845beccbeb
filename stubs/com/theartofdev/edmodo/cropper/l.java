/*
 * Stand-in for the crop view library's save-complete callback, under the shrunk name that the app
 * implements. The library is not served.
 */
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.net.Uri;

public interface l {

    void a(CropImageView view, Bitmap bitmap, Uri uri, Exception e);
}
