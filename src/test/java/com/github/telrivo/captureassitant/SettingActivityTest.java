/*
 * Checks SettingActivity under Robolectric: the toolbar and preference list, the
 * storage-permission flow with its snackbars, the accessibility prompt, the launcher-icon switch,
 * and the feedback and rate links. Permission answers are sent through the same activity-result
 * dispatch the platform uses for requestPermissions. Snackbars are found by their message text in
 * the window's views, and their action is the next child in the bar. Each start builds a fresh
 * activity, granting the read permission first when asked.
 */
package com.github.telrivo.captureassitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * The grant is made on the application before setup, so onCreate already sees it. false grants
     * nothing.
     */
    private static SettingActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        }
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The action button of the snackbar that shows the message, or null when none shows. */
    private static View snackbarAction(Activity activity, int messageId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(messageId), View.FIND_VIEWS_WITH_TEXT);
        // Takes the last match, the newest bar. Child 1 of the message's parent is the action
        // button that Snackbar adds after the message, and it is present even when no action was
        // set.
        return found.isEmpty() ? null : ((ViewGroup) found.get(found.size() - 1).getParent()).getChildAt(1);
    }

    /** Delivers the permission result the way the system does. */
    private static void answer(SettingActivity activity, int result) {
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{READ})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // The "@android:requestPermissions:" who string routes the data to
        // onRequestPermissionsResult. Request code 1 must match the code the activity asked with.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, data);
    }

    private static Preference preference(SettingActivity activity, String key) {
        // The fragment is found by its layout id and the preference by its key. A missing key
        // gives null.
        return ((SettingFragment) activity.getFragmentManager().findFragmentById(R.id.setting_fragment)).findPreference(key);
    }

    @Test
    public void screenShowsToolbarAndPreferences() {
        SettingActivity activity = start(true);
        assertNotNull(activity.getActionBar());
        ListView list = activity.findViewById(android.R.id.list);
        // Order matters: list item i must carry key i.
        String[] keys = {"launcher_icon", "overwrite_file", "feedback", "rate", "about"};
        assertEquals(keys.length, list.getCount());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], ((Preference) list.getItemAtPosition(i)).getKey());
        }
        assertEquals("About v1.2", preference(activity, "about").getTitle());
    }

    @Test
    public void storagePermissionIsAskedAgainAfterDenialThenGranted() {
        SettingActivity activity = start(false);
        // With the permission missing and no rationale due, setup asks for it at once.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(READ, first.requestedPermissions[0]);

        answer(activity, PackageManager.PERMISSION_DENIED);
        // A denial shows a snackbar whose action asks again and removes that bar.
        snackbarAction(activity, R.string.cant_work_without_permission).performClick();
        assertNull(snackbarAction(activity, R.string.cant_work_without_permission));
        // A different request object proves that a second request was made.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // An interrupted request shows nothing.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_CANCELED, null);
        assertNull(snackbarAction(activity, R.string.thanks_for_permission_grant));
        assertNull(snackbarAction(activity, R.string.cant_work_without_permission));

        activity.requestStoragePermission();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // A grant shows the thanks bar, and the accessibility prompt then shows as well.
        assertNotNull(snackbarAction(activity, R.string.thanks_for_permission_grant));
        assertNotNull(snackbarAction(activity, R.string.open_assistant));
    }

    @Test
    public void rationaleSnackbarAsksAgain() {
        // With a rationale due, the activity shows an explaining snackbar first instead of asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        SettingActivity activity = start(false);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The accessibility prompt waits until the permission is settled.
        assertNull(snackbarAction(activity, R.string.open_assistant));

        snackbarAction(activity, R.string.open_permission_to_use).performClick();
        assertNull(snackbarAction(activity, R.string.open_permission_to_use));
        assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void accessibilityPromptOpensSettingsUntilServiceIsEnabled() {
        SettingActivity activity = start(true);
        // The prompt's action opens the system accessibility settings, removes the bar and toasts
        // where to find the service.
        snackbarAction(activity, R.string.open_assistant).performClick();
        assertNull(snackbarAction(activity, R.string.open_assistant));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.find_and_open_acc), ShadowToast.getTextOfLatestToast());

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(activity, SnapService.class));
        AccessibilityManager manager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Once SnapService is listed as enabled, a freshly started activity shows no prompt.
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        assertNull(snackbarAction(start(true), R.string.open_assistant));
    }

    @Test
    public void launcherIconSwitchTogglesMainActivity() {
        SettingActivity activity = start(true);
        ListView list = activity.findViewById(android.R.id.list);
        ComponentName main = new ComponentName(activity, MainActivity.class);
        PackageManager packageManager = activity.getPackageManager();

        // Position 0 is launcher_icon, and each click flips it. Off disables MainActivity's
        // component with DONT_KILL_APP, and on enables it again.
        list.performItemClick(null, 0, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(main));
        assertEquals(PackageManager.DONT_KILL_APP, shadowOf(packageManager).getComponentEnabledSettingFlags(main));
        // With true as the default in this read, only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("launcher_icon", true));

        list.performItemClick(null, 0, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(main));
    }

    @Test
    public void feedbackSendsMailOrToasts() {
        SettingActivity activity = start(true);
        Preference feedback = preference(activity, "feedback");
        // Calls the listener directly. true means the mail intent was started.
        assertTrue(feedback.getOnPreferenceClickListener().onPreferenceClick(feedback));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("message/rfc822", intent.getType());
        assertEquals("feedback@mail.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Capture Assistant Feedback", intent.getStringExtra(Intent.EXTRA_SUBJECT));

        // From here startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, as on a phone with no mail or store app.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(feedback.getOnPreferenceClickListener().onPreferenceClick(feedback));
        assertEquals(activity.getString(R.string.cant_find_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensStorePageOrToasts() {
        SettingActivity activity = start(true);
        Preference rate = preference(activity, "rate");
        assertTrue(rate.getOnPreferenceClickListener().onPreferenceClick(rate));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.github.telrivo.captureassitant", intent.getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        // Nothing resolves now, so the listener toasts and returns false.
        assertFalse(rate.getOnPreferenceClickListener().onPreferenceClick(rate));
        assertEquals(activity.getString(R.string.cant_find_market), ShadowToast.getTextOfLatestToast());
    }
}
