/*
 * Moves files into a recycle_bin folder in the app's private storage and records each move in the
 * recycle_bin table. getFiles reads the rows back newest first, and remove drops a row once its
 * file is gone for good. A row and its file must stay in step: path is where the file sits in the
 * bin, and origin is where it came from.
 */
package com.obralix.filemanager.recyclebin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obralix.filemanager.database.DatabaseHelper;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.FileHelper;
import com.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Deleted files wait in the app's own recycle-bin folder; the database keeps where each came from. */
public class RecycleBinManager {
    private final Context context;
    private final DatabaseHelper helper;

    public RecycleBinManager(Context context) {
        this.context = context;
        this.helper = ((BaseApplication) context.getApplicationContext()).getDatabaseHelper();
    }

    public void moveToRecycleBin(List<FileInfo> files) {
        File bin = new File(context.getFilesDir(), "recycle_bin");
        bin.mkdirs();
        for (FileInfo fileInfo : files) {
            File source = new File(fileInfo.getPath());
            // The time is taken per file and prefixes the name in the bin: a.jpg deleted at time
            // 123 becomes recycle_bin/123_a.jpg, so two a.jpg files deleted at different times get
            // different names.
            long deleteTime = System.currentTimeMillis();
            File target = new File(bin, deleteTime + "_" + source.getName());
            try {
                FileHelper.move(source, target);
                ContentValues values = new ContentValues();
                values.put("path", target.getAbsolutePath());
                values.put("origin", source.getAbsolutePath());
                values.put("delete_time", deleteTime);
                // The row is written only after the move succeeded, so a failed move leaves no row
                // pointing at a file that is not there.
                helper.getWritableDatabase().insert("recycle_bin", null, values);
            } catch (IOException ex) {
                // A failed item is logged and skipped, and the rest of the batch is still moved.
                Logger.logException(ex);
            }
        }
        // Sent once after the whole batch, failures included, so that open lists reload.
        context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
    }

    /** The entries in the bin, each under its original name. */
    public List<FileInfo> getFiles() {
        List<FileInfo> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query("recycle_bin",
                new String[]{"path", "origin", "delete_time"}, null, null, null, null, "delete_time DESC")) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // A row whose file has vanished is left out of the result but stays in the table.
                if (!file.exists()) continue;
                // The path is the file's place in the bin, but the name comes from origin, so
                // 123_a.jpg is shown as a.jpg.
                FileInfo fileInfo = new FileInfo(file.getAbsolutePath(), new File(cursor.getString(1)).getName());
                fileInfo.isDirectory = file.isDirectory();
                fileInfo.pathOrigin = cursor.getString(1);
                fileInfo.deleteTime = cursor.getLong(2);
                list.add(fileInfo);
            }
        }
        return list;
    }

    /** Takes a deleted entry off the bin's list. */
    public void remove(String path) {
        // Only the row is removed; the file on disk is left as it is.
        helper.getWritableDatabase().delete("recycle_bin", "path = ?", new String[]{path});
    }
}
