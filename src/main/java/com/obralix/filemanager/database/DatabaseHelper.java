/*
 * Opens file_manager.db at schema version 1 and creates its three tables the first time the
 * database is opened.
 */
package com.obralix.filemanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's one database, held by BaseApplication: favourites, file marks and the recycle bin's entries. */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "file_manager.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The path is the key here and in recycle_bin, so each path has one row there; file_mark
        // keys on an auto-increment id instead and lets a path repeat.
        db.execSQL("CREATE TABLE bookmark (path TEXT PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE file_mark (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
        db.execSQL("CREATE TABLE recycle_bin (path TEXT PRIMARY KEY, origin TEXT, delete_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
