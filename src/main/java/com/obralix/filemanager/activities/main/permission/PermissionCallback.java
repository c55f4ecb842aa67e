package com.obralix.filemanager.activities.main.permission;

/** Handed to PermissionHelper with a request; the answer itself arrives in onActivityResult. */
public interface PermissionCallback {
}
