/*
 * Turns a zip request into a FileZip job and starts ActionWithFileService with it, so the zipping
 * happens off the main thread.
 */
package com.obralix.filemanager.helper;

import android.app.Activity;
import android.content.Intent;

import com.green.filemanager.R;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.actionfile.FileZip;
import com.obralix.filemanager.services.ActionWithFileService;
import com.obralix.filemanager.utils.PathUtils;
import com.utility.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileCompressor {

    /** Zips the files; a null zipPath puts "name.zip" beside the first file. An existing file is never written over. */
    public static void compress(Activity activity, List<FileInfo> files, String zipPath) {
        // files must not be empty, because the first item fixes both the source folder and the
        // default archive name.
        File first = new File(files.get(0).getPath());
        FileZip fileZip = new FileZip();
        fileZip.fileType = "file";
        fileZip.listFiles = new ArrayList<>(files);
        // Entry names are made relative to this folder, so files under it keep their subfolder
        // path and files chosen from elsewhere are stored under their bare names.
        fileZip.pathSource = first.getParent();
        fileZip.pathZip = zipPath != null ? zipPath
                : fileZip.pathSource + "/" + PathUtils.getNameWithoutExtension(first.getName()) + ".zip";
        // The check runs before the service is started, so an existing archive gets only a toast
        // and no job is queued.
        if (new File(fileZip.pathZip).exists()) {
            Toaster.show(activity, activity.getString(R.string.txt_file_exist));
            return;
        }
        Intent serviceIntent = new Intent(activity, ActionWithFileService.class);
        serviceIntent.putExtra("FILE_ZIP", fileZip);
        activity.startService(serviceIntent);
    }
}
