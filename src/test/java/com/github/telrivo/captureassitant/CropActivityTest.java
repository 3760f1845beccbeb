/*
 * Exercises CropActivity under Robolectric. Each test writes a 200×100 PNG into a temporary
 * Screenshots folder and passes it as the "URI" extra, and PhoneMediaStore is registered under the
 * media authority so saved copies can be checked as rows. Loading and saving finish off the main
 * thread, so tests poll with await, which sleeps and idles the main looper between checks. Drags
 * are given in bitmap pixels and mapped to view coordinates, and toolbar animations are stepped
 * frame by frame with slide.
 */
package com.github.telrivo.captureassitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The provider instance itself, so tests read its rows list directly without querying.
     */
    private PhoneMediaStore media;
    private File source;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        source = new File(folder.getRoot(), "Screenshots/shot.png");
        // Only the folder is made here. Each test writes the image itself, so a test can start
        // with the file missing.
        source.getParentFile().mkdirs();
    }

    private void writeSource() throws IOException {
        try (FileOutputStream out = new FileOutputStream(source)) {
            // The pixels are blank. The tests check only sizes, widths and heights, so the content
            // never matters.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Only builds the controller. Each test chooses how far to run the lifecycle, so it can act
     * after create and before start.
     */
    private ActivityController<CropActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("URI", Uri.fromFile(source));
        return Robolectric.buildActivity(CropActivity.class, intent);
    }

    /** Runs the main thread until the background work that ends with the condition is done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give about five seconds. If the condition still fails after that,
        // the final assertion fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static CropActivity loaded(CropActivity activity) throws InterruptedException {
        await(() -> !activity.loading);
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Moves the clock frame by frame. */
    private static void slide(int ms) {
        // Steps of 10 ms, so slide(150) runs 15 frames and slide(350) runs 35. A remainder rounds
        // up to one more step.
        for (int i = 0; i < ms; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Drags across the image from one bitmap pixel to another. */
    private static void drag(View view, float left, float top, float right, float bottom) {
        // Points pass only through the image matrix. CropImageView's own mapping also scales by
        // drawable size and adds padding, so the two agree only when those do nothing.
        float[] points = {left, top, right, bottom};
        ((ImageView) view).getImageMatrix().mapPoints(points);
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
        // A single MOVE past the touch slop counts as a drag, so the UP that follows does not
        // click.
        touch(view, MotionEvent.ACTION_MOVE, points[2], points[3]);
        touch(view, MotionEvent.ACTION_UP, points[2], points[3]);
    }

    @Test
    public void loadShowsImageOrRetryThatLoadsAgainAndUpCloses() throws Exception {
        ActivityController<CropActivity> controller = open().create();
        // After create alone the progress view shows. The source file does not exist yet, so this
        // first load fails.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progress_view).getVisibility());
        CropActivity activity = loaded(controller.start().resume().visible().get());
        // With nothing to read, loading ends in the retry state over the white background.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_tv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.white_bg).getVisibility());

        writeSource();
        activity.findViewById(R.id.retry_tv).performClick();
        // The background hides at once on the click, before the new load has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.white_bg).getVisibility());
        loaded(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.retry_tv).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_view).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());

        // The up arrow in the action bar finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapTogglesToolbarIgnoringTapsWhileItMoves() throws Exception {
        writeSource();
        CropActivity activity = loaded(open().setup().get());
        // Frames come only as the clock moves, so the slide takes its 300 ms.
        ShadowChoreographer.setPaused(true);
        View image = activity.findViewById(R.id.img);
        View toolbar = activity.findViewById(R.id.tool_bar);
        // A tap without movement is a click on the image, which starts the toolbar's slide away.
        touch(image, MotionEvent.ACTION_DOWN, 10, 200);
        touch(image, MotionEvent.ACTION_UP, 10, 200);
        // Halfway through: 150 of the 300 ms.
        slide(150);
        // Ignored: the 300 ms slide goes on and ends without starting over.
        touch(image, MotionEvent.ACTION_DOWN, 10, 200);
        touch(image, MotionEvent.ACTION_UP, 10, 200);
        // 150 + 200 = 350 ms is past the 300 ms end, so the toolbar rests fully above, at minus
        // its bottom.
        slide(200);
        assertEquals(-toolbar.getBottom(), toolbar.getTranslationY(), 0.01);
        assertFalse(activity.toolbarVisible);

        touch(image, MotionEvent.ACTION_DOWN, 10, 200);
        touch(image, MotionEvent.ACTION_UP, 10, 200);
        // 350 ms covers the whole 300 ms slide back down to 0.
        slide(350);
        assertEquals(0, toolbar.getTranslationY(), 0.01);
    }

    @Test
    public void cropSavesDraggedWindowAsCopyInMediaStore() throws Exception {
        writeSource();
        CropActivity activity = loaded(open().setup().get());
        // From (20, 10) to (100, 60) in bitmap pixels gives an 80×50 window, the size checked
        // below.
        drag(activity.findViewById(R.id.img), 20, 10, 100, 60);
        shadowOf(activity).clickMenuItem(R.id.action_crop);
        await(activity::isFinishing);

        File copy = new File(source.getParentFile(), "shot~1.png");
        Bitmap saved = BitmapFactory.decodeFile(copy.getPath());
        assertEquals(80, saved.getWidth());
        assertEquals(50, saved.getHeight());
        assertEquals(activity.getString(R.string.crop_done), ShadowToast.getTextOfLatestToast());
        // The save's insert is the provider's only row. Its size must equal the length of the file
        // actually written.
        ContentValues row = media.rows.get(0);
        assertEquals(copy.getPath(), row.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("shot~1.png", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals(80, (int) row.getAsInteger(MediaStore.Images.Media.WIDTH));
        assertEquals(copy.length(), (long) row.getAsLong(MediaStore.Images.Media.SIZE));
    }

    @Test
    public void copyNameTakesTildeBeforeLastDotOrAtEnd() throws Exception {
        // With no dot, ~1 goes at the end. With several dots it goes before the last one, so
        // shot_com.app.png becomes shot_com.app~1.png.
        for (String[] names : new String[][]{{"shot", "shot~1"}, {"shot_com.app.png", "shot_com.app~1.png"}}) {
            source = new File(source.getParentFile(), names[0]);
            writeSource();
            CropActivity activity = loaded(open().setup().get());
            // Nothing was dragged, so the whole 200-pixel width is saved.
            shadowOf(activity).clickMenuItem(R.id.action_crop);
            await(activity::isFinishing);
            assertEquals(200, BitmapFactory.decodeFile(new File(source.getParentFile(), names[1]).getPath()).getWidth());
        }
    }

    @Test
    public void failedSaveStaysOpenWithoutMediaRow() throws Exception {
        writeSource();
        // A directory sits at the copy's path, so writing the copy is expected to fail.
        new File(source.getParentFile(), "shot~1.png").mkdir();
        CropActivity activity = loaded(open().setup().get());
        shadowOf(activity).clickMenuItem(R.id.action_crop);
        // Waits on the progress view rather than on finishing, because the activity stays open
        // here.
        await(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.INVISIBLE);
        assertEquals(activity.getString(R.string.crop_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void overwriteWritesOverSourceOnlyOnceLoaded() throws Exception {
        writeSource();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("overwrite_file", true).commit();
        ActivityController<CropActivity> controller = open().create();
        // A crop pressed before loading ends must do nothing: once loaded, the activity is still
        // open.
        shadowOf(controller.get()).clickMenuItem(R.id.action_crop);
        CropActivity activity = loaded(controller.start().resume().visible().get());
        assertFalse(activity.isFinishing());

        drag(activity.findViewById(R.id.img), 0, 0, 50, 40);
        shadowOf(activity).clickMenuItem(R.id.action_crop);
        await(activity::isFinishing);
        assertEquals(50, BitmapFactory.decodeFile(source.getPath()).getWidth());
        assertFalse(new File(source.getParentFile(), "shot~1.png").exists());
        assertTrue(media.rows.isEmpty());
    }
}
