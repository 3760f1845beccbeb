/*
 * Shows a screenshot in a crop view and hands the view an output URI that is either the source
 * itself or a "~1" copy beside it. launch starts the screen from any context with the URI as an
 * extra. onCreate reads it and starts a BitmapLoadTask, which calls back into showBitmap,
 * showRetry and hideProgress. The loading, animating and toolbarVisible flags are shared with that
 * task and with the listener classes that set them. Choosing the crop menu item registers a
 * SaveCompleteListener, which later records any copy in the media store and closes the screen.
 */
package com.github.telrivo.captureassitant;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

public class CropActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the launch extra, and also the target when overwriting.
     */
    private Uri sourceUri;
    /**
     * Built in cropImage only on the copy path.
     */
    private Uri outputUri;

    private Toolbar toolbar;
    private CropImageView cropView;

    /**
     * Flipped by the animation listeners only when an animation ends, not when it starts.
     */
    boolean toolbarVisible = true;
    /**
     * True while a toolbar animation runs, so toggleToolbar ignores taps until it finishes.
     */
    boolean animating = false;
    /**
     * True from loadImage until BitmapLoadTask delivers a result, and cropImage refuses to save
     * while it is set.
     */
    boolean loading = false;
    View retryView;
    View whiteBackground;

    /**
     * Filled only on the copy path. SaveCompleteListener adds size, width, height and modified
     * date and inserts it, while an overwrite leaves it null so no row is inserted.
     */
    ContentValues mediaValues;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller may be a service such as SnapService,
     * which has no task of its own.
     */
    public static void launch(Context context, Uri uri) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("URI", uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void showBitmap(Bitmap bitmap) {
        cropView.setImageBitmap(bitmap);
    }

    final void toggleToolbar() {
        if (animating) {
            return;
        }
        // Hiding slides the toolbar up by its bottom coordinate so it leaves the screen fully; a
        // toolbar with bottom 168 moves to translationY -168.
        if (toolbarVisible) {
            toolbar.animate().setListener(new HideToolbarListener(this))
                    .translationY(-toolbar.getBottom())
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(300).start();
        } else {
            toolbar.animate().setListener(new ShowToolbarListener(this))
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(300).start();
        }
    }

    final void loadImage() {
        // Set before the task starts, so a crop request during decoding is ignored.
        loading = true;
        new BitmapLoadTask(this).execute(sourceUri);
    }

    final void showRetry() {
        whiteBackground.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
    }

    private void cropImage() {
        // Nothing is saved before an image has loaded or when no URI arrived.
        if (sourceUri == null || loading) {
            return;
        }
        showProgress();
        // A new listener for each save; it hides the progress again and, on success, closes the
        // screen.
        cropView.setOnSaveCroppedImageCompleteListener(new SaveCompleteListener(this));
        // The overwrite_file preference defaults to false; when on, the source URI is passed on as
        // is and no media values are prepared.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("overwrite_file", false)) {
            cropView.a(sourceUri);
        } else {
            // Rebuilds the source's scheme, authority and parent path and adds "~1" before the
            // extension, e.g. "shot.png" becomes "shot~1.png" and "a.b.png" "a.b~1.png".
            // MediaObserver skips paths containing "~", so the copy does not reopen this screen.
            List<String> pathSegments = sourceUri.getPathSegments();
            Uri.Builder builder = new Uri.Builder().scheme(sourceUri.getScheme()).encodedAuthority(sourceUri.getEncodedAuthority());
            for (int i = 0; i < pathSegments.size() - 1; i++) {
                builder.appendPath(pathSegments.get(i));
            }
            String fileName = pathSegments.get(pathSegments.size() - 1);
            String[] split = fileName.split("\\.");
            // A name without a dot, such as a media id, gives one part, and a name made of dots
            // none: both only get "~1" at the end.
            if (split.length < 2) {
                fileName = fileName + "~1";
            } else {
                split[split.length - 2] = split[split.length - 2] + "~1";
                fileName = TextUtils.join(".", split);
            }
            outputUri = builder.appendPath(fileName).build();
            // DATE_TAKEN is stored in milliseconds but DATE_ADDED in seconds, so 12,345 ms gives
            // 12 s.
            long timeMillis = System.currentTimeMillis();
            long time = timeMillis / 1000;
            mediaValues = new ContentValues();
            mediaValues.put(MediaStore.Images.Media.DATA, outputUri.getPath());
            mediaValues.put(MediaStore.Images.Media.TITLE, fileName);
            mediaValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            mediaValues.put(MediaStore.Images.Media.DATE_TAKEN, timeMillis);
            mediaValues.put(MediaStore.Images.Media.DATE_ADDED, time);
            // The type is fixed at PNG whatever the source extension is.
            mediaValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            cropView.a(outputUri);
        }
    }

    private void showProgress() {
        findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
        findViewById(R.id.shadow).setVisibility(View.VISIBLE);
    }

    /**
     * Also called by BitmapLoadTask and SaveCompleteListener; INVISIBLE keeps the views' layout
     * space.
     */
    final void hideProgress() {
        findViewById(R.id.progress_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.shadow).setVisibility(View.INVISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after finishing so no close animation plays, matching the zero transition set in
        // onCreate.
        overridePendingTransition(0, 0);
    }

    /**
     * Below API 12 nothing changes. From API 14 the navigation bar hides until the next touch, and
     * from API 19 it returns only transiently on a swipe.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_crop);
        hideSystemUi();
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().a(true);

        retryView = findViewById(R.id.retry_tv);
        whiteBackground = findViewById(R.id.white_bg);
        cropView = findViewById(R.id.img);
        retryView.setOnClickListener(new RetryClickListener(this));
        cropView.setOnClickListener(new ImageClickListener(this));
        // Shows the progress overlay and starts decoding the URI that launch stored under the key
        // "URI".
        if (getIntent() != null) {
            showProgress();
            sourceUri = getIntent().getParcelableExtra("URI");
            loadImage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home arrow closes the screen. The crop item starts cropImage but still falls through
        // to the superclass, whose answer is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            if (item.getItemId() == R.id.action_crop) {
                cropImage();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
