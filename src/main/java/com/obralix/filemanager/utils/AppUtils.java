/*
 * Opens a path in the app the system picks for its MIME type, with no chooser shown.
 */
package com.obralix.filemanager.utils;

import android.content.Context;

import java.io.File;

public class AppUtils {

    public static void openFile(Context context, String path) {
        FileHelper.openWith(new File(path), context, false);
    }
}
