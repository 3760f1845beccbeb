/*
 * Drives SnapService under Robolectric, with PhoneMediaStore registered as the media authority.
 * Each add inserts a row through the content resolver, and the provider's change notification is
 * what the service must react to. Its handling ends on another thread with CropActivity started,
 * so the test polls the main looper for that intent. Only a file freshly modified under a
 * Screenshots folder, not yet seen and not a ~ copy, is expected to open the crop screen.
 * Destroying the service must unregister its observer.
 */
package com.github.telrivo.captureassitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SnapServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes a file, modified age ms ago, and adds it to the media store, which reports it. */
    private File add(String path, long age) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        // The file stays empty: the test gives it only a path and a modified time.
        new FileOutputStream(file).close();
        // An age of 60000 dates old.png a minute back, which the test expects to be too old to
        // open.
        file.setLastModified(System.currentTimeMillis() - age);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Waits for the observer's thread to open an activity. */
    private static Intent nextOpened() throws InterruptedException {
        Intent intent = null;
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper so that posted
        // work runs before each check.
        for (int i = 0; i < 500 && intent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void freshScreenshotOpensCropOthersDoNot() throws Exception {
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        ServiceController<SnapService> service = Robolectric.buildService(SnapService.class).create();

        File shot = add("Pictures/Screenshots/shot.png", 0);
        Intent intent = nextOpened();
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(shot), intent.getParcelableExtra("URI"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        add("Pictures/Screenshots/shot.png", 0);
        add("Pictures/Screenshots/shot~1.png", 0);
        add("Pictures/Screenshots/old.png", 60000);
        add("Pictures/Camera/photo.png", 0);
        // The observer handles changes in order, so only this one opens after those above.
        File next = add("Pictures/Screenshots/next.png", 0);
        // Had any of the four earlier rows opened the crop screen, its intent would come first and
        // this uri would not match.
        assertEquals(Uri.fromFile(next), nextOpened().getParcelableExtra("URI"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        service.destroy();
        // The service must remove its observer from the images table uri when destroyed.
        assertTrue(shadowOf(service.get().getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }
}
