/*
 * Reads and rewrites file_mark rows: a mark is found by its path, and an existing mark is pointed
 * at a new path by its id.
 */
package com.obralix.filemanager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.obralix.filemanager.models.actionfile.FileInfo;

/** Marks set on files, each under its own id. */
public class FileMarkManager {
    private final DatabaseHelper helper;

    public FileMarkManager(DatabaseHelper helper) {
        this.helper = helper;
    }

    public boolean isMarked(String path) {
        // AUTOINCREMENT ids start at 1, so a found mark is never below 0 and the -1 sentinel
        // cannot clash with a real id.
        return getMarkId(path) >= 0;
    }

    /** The id of the path's mark, or -1 when it has none. */
    public long getMarkId(String path) {
        try (Cursor cursor = helper.getReadableDatabase().query("file_mark", new String[]{"id"},
                "path = ?", new String[]{path}, null, null, null)) {
            // When one path has several rows, the first row the query returns supplies the id.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** Points the mark fileInfo.idFileMark at fileInfo's path. */
    public void updateFileMark(FileInfo fileInfo) {
        ContentValues values = new ContentValues();
        values.put("path", fileInfo.getPath());
        // When no row has that id, nothing changes and no row is inserted.
        helper.getWritableDatabase().update("file_mark", values, "id = ?", new String[]{String.valueOf(fileInfo.idFileMark)});
    }
}
