/*
 * Settings screen that walks the user through two steps: read access to external storage, and
 * turning on SnapService as an accessibility service. Each onResume checks the permission first
 * and goes on to the accessibility prompt unless a rationale snackbar was just shown. The
 * permission result either offers to ask again after a denial, or thanks the user and moves on to
 * the accessibility prompt after a grant. Prompts are indefinite snackbars whose action buttons
 * are listener classes holding this activity.
 */
package com.github.telrivo.captureassitant;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class SettingActivity extends AppCompatActivity {

    private View rootView;

    /**
     * Returns true only when it showed the rationale snackbar. Runtime checks apply from API 23,
     * above LOLLIPOP_MR1, so below that or once granted it returns false at once. Without a due
     * rationale it requests the permission directly and still returns false.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                final Snackbar snackbar = Snackbar.make(rootView, R.string.open_permission_to_use, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.open_action, new PermissionRationaleListener(this, snackbar))
                        .show();
                return true;
            }
            requestStoragePermission();
        }
        return false;
    }

    private void showAccessibilityPrompt() {
        if (!isAccessibilityServiceEnabled()) {
            final Snackbar snackbar = Snackbar.make(rootView, R.string.open_assistant, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.open_action, new AccessibilitySettingsListener(this, snackbar))
                    .show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final void requestStoragePermission() {
        // Request code 1 is not checked in onRequestPermissionsResult, which reads only the first
        // result.
        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
    }

    private boolean isAccessibilityServiceEnabled() {
        // Builds the id an enabled service reports: the package name, "/." and the class's simple
        // name, so for package a.b it is "a.b/.SnapService".
        final String service = getPackageName() + "/." + SnapService.class.getSimpleName();

        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<AccessibilityServiceInfo> serviceInfos = AccessibilityManagerCompat.getEnabledAccessibilityServiceList(am, AccessibilityServiceInfo.FEEDBACK_GENERIC);
        // A null list counts as not enabled.
        if (serviceInfos == null) {
            return false;
        }
        for (AccessibilityServiceInfo info : serviceInfos) {
            if (info.getId().equals(service)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // rootView anchors every snackbar, so it must be set before onResume shows any.
        rootView = findViewById(R.id.root);
        setSupportActionBar(findViewById(R.id.tool_bar));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers no results
        if (grantResults.length == 0) {
            return;
        }
        // One permission is requested, so only the first result is checked.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            final Snackbar snackbar = Snackbar.make(rootView, R.string.cant_work_without_permission, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.open_action, new PermissionDeniedListener(this, snackbar))
                    .show();
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Show result in Snackbar.
            Snackbar.make(rootView, R.string.thanks_for_permission_grant, Snackbar.LENGTH_LONG).show();
            // A grant leads straight on to the accessibility step.
            showAccessibilityPrompt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A rationale snackbar takes the screen first, and the accessibility prompt waits for a
        // later resume or for the grant.
        if (!checkStoragePermission()) {
            showAccessibilityPrompt();
        }
    }

}
