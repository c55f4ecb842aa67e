package com.obralix.filemanager.helper;

import android.app.Activity;
import android.content.Intent;

import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.actionfile.FileZip;
import com.obralix.filemanager.services.ActionWithFileService;
import com.obralix.filemanager.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileCompressor {

    /** Zips the files; a null zipPath puts "name.zip" beside the first file. */
    public static void compress(Activity activity, List<FileInfo> files, String zipPath) {
        File first = new File(files.get(0).getPath());
        FileZip fileZip = new FileZip();
        fileZip.fileType = "file";
        fileZip.listFiles = new ArrayList<>(files);
        fileZip.pathSource = first.getParent();
        fileZip.pathZip = zipPath != null ? zipPath
                : fileZip.pathSource + "/" + PathUtils.getNameWithoutExtension(first.getName()) + ".zip";
        Intent serviceIntent = new Intent(activity, ActionWithFileService.class);
        serviceIntent.putExtra("FILE_ZIP", fileZip);
        activity.startService(serviceIntent);
    }
}
