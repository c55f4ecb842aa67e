/*
 * Checks and requests two permissions through one shared instance: writing to storage as a runtime
 * permission, and drawing over other apps through a system settings screen. Both requests report
 * back to the given fragment, storage under request code 1003 and overlay under 1002, so the
 * fragment's result callbacks must tell these codes apart.
 */
package com.obralix.filemanager.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class OverlayPermissionHelper {
    private static final OverlayPermissionHelper instance = new OverlayPermissionHelper();

    public static OverlayPermissionHelper getInstance() {
        return instance;
    }

    public boolean hasStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
    }

    public boolean hasOverlayPermission(Context context) {
        // Below API 23 overlay drawing is granted at install and Settings.canDrawOverlays does not
        // exist, so the version test must come first.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public void requestOverlayPermission(Fragment fragment) {
        // The package: URI opens this app's own settings page; getContext() needs the fragment to
        // be attached.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + fragment.getContext().getPackageName()));
        fragment.startActivityForResult(intent, 1002);
    }
}
