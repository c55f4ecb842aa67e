/*
 * Gates and starts extraction. canExtract accepts only names ending in .zip, in any case, and
 * extract hands the path to the dialog that asks for a target name.
 */
package com.obralix.filemanager.helper;

import android.content.Context;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.controller.FileOperationDialogs;
import com.utility.AppUtil;

import java.util.Locale;

public class FileExtractor {

    /** Only .zip archives can be extracted; any other file gets a toast. */
    public static boolean canExtract(Context context, String path) {
        if (path.toLowerCase(Locale.US).endsWith(".zip")) return true;
        AppUtil.showToast(context, context.getString(R.string.msg_extract_zip_only));
        return false;
    }

    public static void extract(MainActivity activity, String path, FileOperationDialogs dialogs) {
        dialogs.showExtractNameDialog(activity, path);
    }
}
