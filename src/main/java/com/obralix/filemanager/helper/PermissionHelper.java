/*
 * Opens the system folder picker so the user can grant access to a whole storage tree; the grant
 * comes back to the fragment, not to the activity.
 */
package com.obralix.filemanager.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obralix.filemanager.activities.main.permission.PermissionCallback;

public class PermissionHelper {

    /** Lets the user pick the SD card's root; the fragment gets the tree URI as result 1006. */
    public static void requestSdCardPermission(Activity activity, Fragment fragment, PermissionCallback callback) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1006);
    }
}
