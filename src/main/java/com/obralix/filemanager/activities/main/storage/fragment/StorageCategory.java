/*
 * Each factory passes a folder path and no type, so FileListFragment lists that folder's entries
 * instead of a scanned category. The first three take their titles from resources: internal
 * storage, SD card and Download. The last takes the title as text and is what
 * MainActivity.openFolder uses.
 */
package com.obralix.filemanager.activities.main.storage.fragment;

import android.content.Context;
import android.os.Environment;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;
import com.obralix.filemanager.utils.FileHelper;

import java.io.File;

/** A folder browser. */
public class StorageCategory extends FileListFragment {

    public static StorageCategory newInstance() {
        return create(new StorageCategory(), R.string.txt_internal_storage, null, null,
                Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static StorageCategory newSdCardInstance(Context context) {
        // The path comes from FileHelper.getSdCardPath at the moment the screen is built.
        return create(new StorageCategory(), R.string.txt_sdcard, null, null, FileHelper.getSdCardPath(context));
    }

    public static StorageCategory newDownloadInstance() {
        return create(new StorageCategory(), R.string.lbl_download, null, null,
                new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    public static StorageCategory newInstance(String path, String title) {
        // titleRes is 0 because the given title is used and the resource id is never read.
        return create(new StorageCategory(), 0, title, null, path);
    }
}
