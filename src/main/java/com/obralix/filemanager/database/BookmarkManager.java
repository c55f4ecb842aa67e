/*
 * Stores favourite files and folders in the bookmark table of the shared DatabaseHelper. Adding
 * writes a path with its display name, checking counts the rows for a path, and listing reads
 * every row back as a FileInfo sorted by name. The path is the table's key, so a path is stored at
 * most once.
 */
package com.obralix.filemanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The favourites. */
public class BookmarkManager {
    private final DatabaseHelper helper;

    public BookmarkManager(DatabaseHelper helper) {
        this.helper = helper;
    }

    public void addBookmark(FileInfo fileInfo) {
        ContentValues values = new ContentValues();
        values.put("path", fileInfo.getPath());
        values.put("name", fileInfo.getName());
        // With path as the primary key, CONFLICT_IGNORE turns re-adding a path into a no-op, so
        // the name stored first is kept and not replaced.
        helper.getWritableDatabase().insertWithOnConflict("bookmark", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void addBookmarks(List<FileInfo> files) {
        for (FileInfo fileInfo : files) addBookmark(fileInfo);
    }

    public boolean isBookmarked(String path) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "bookmark", "path = ?", new String[]{path}) > 0;
    }

    public List<FileInfo> getBookmarks() {
        List<FileInfo> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query("bookmark", new String[]{"path", "name"},
                null, null, null, null, "name")) {
            while (cursor.moveToNext()) {
                FileInfo fileInfo = new FileInfo(cursor.getString(0), cursor.getString(1));
                // The table stores no folder flag, so it is read from the disk on each listing; a
                // path that no longer exists reads as not a folder.
                fileInfo.isDirectory = new File(fileInfo.getPath()).isDirectory();
                list.add(fileInfo);
            }
        }
        return list;
    }
}
