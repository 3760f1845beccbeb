/*
 * Stand-in for the crop view library's CropImageView, which is not served. It shows a bitmap; its
 * crop window is the whole image until the user drags across it, then the dragged rectangle. A tap
 * without a drag stays a click. a(Uri) writes the window as a PNG to the uri through the content
 * resolver, and reports a failure, or no image to crop, to the listener.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.io.IOException;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    private final Paint outline = new Paint();
    /** The dragged window in bitmap pixels; empty means the whole image. */
    private final Rect window = new Rect();
    private Bitmap bitmap;
    private l listener;
    private float downX;
    private float downY;
    private boolean dragging;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3);
        outline.setColor(Color.YELLOW);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        window.setEmpty();
        super.setImageBitmap(bm);
    }

    public void setOnSaveCroppedImageCompleteListener(l listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (bitmap != null && (dragging || Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                    dragging = true;
                    setWindow(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Maps bitmap pixels to the view: to the drawable's size, then as ImageView draws it. */
    private Matrix bitmapToView() {
        Matrix toView = new Matrix();
        toView.setScale((float) getDrawable().getIntrinsicWidth() / bitmap.getWidth(),
                (float) getDrawable().getIntrinsicHeight() / bitmap.getHeight());
        toView.postConcat(getImageMatrix());
        toView.postTranslate(getPaddingLeft(), getPaddingTop());
        return toView;
    }

    /** Maps the drag from view to bitmap pixels, kept inside the bitmap. */
    private void setWindow(float x, float y) {
        Matrix toBitmap = new Matrix();
        bitmapToView().invert(toBitmap);
        float[] points = {downX, downY, x, y};
        toBitmap.mapPoints(points);
        window.set(Math.round(Math.min(points[0], points[2])), Math.round(Math.min(points[1], points[3])),
                Math.round(Math.max(points[0], points[2])), Math.round(Math.max(points[1], points[3])));
        if (!window.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            window.setEmpty();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !window.isEmpty()) {
            RectF shown = new RectF(window);
            bitmapToView().mapRect(shown);
            canvas.drawRect(shown, outline);
        }
    }

    /** Cuts the window out of the bitmap off the main thread and writes it to the uri. */
    public void a(final Uri uri) {
        final Bitmap source = bitmap;
        if (source == null) {
            if (listener != null) {
                listener.a(this, null, uri, new IllegalStateException("No image to crop"));
            }
            return;
        }
        // With nothing dragged, the whole bitmap is cut. The library's crop overlay starts inset
        // from the image edges, so its undragged crop is smaller.
        final Rect crop = window.isEmpty() ? new Rect(0, 0, source.getWidth(), source.getHeight()) : new Rect(window);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap cropped = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
                Exception error = null;
                try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                    // Always writes PNG at quality 100. The library's save with only a uri writes
                    // JPEG at quality 90.
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    error = e;
                }
                final Exception result = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.a(CropImageView.this, cropped, uri, result);
                        }
                    }
                });
            }
        }).start();
    }
}
