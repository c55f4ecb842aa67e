/*
 * Keeps the running Application in a static field and, once in onCreate, builds the one database
 * helper and the bookmark and mark managers that share it. Other code reaches them through
 * getInstance() and the getters. Before onCreate runs, getInstance() and every getter return null.
 */
package com.obralix.filemanager.filemanager;

import android.app.Application;

import com.obralix.filemanager.database.BookmarkManager;
import com.obralix.filemanager.database.DatabaseHelper;
import com.obralix.filemanager.database.FileMarkManager;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    /** Shows the home screen's warning item; nothing in this app sets it. */
    public boolean hasWarning = false;

    private DatabaseHelper databaseHelper;
    private BookmarkManager bookmarkManager;
    private FileMarkManager fileMarkManager;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Both managers get this same helper, so the whole app works through one SQLiteOpenHelper
        // and its connection.
        databaseHelper = new DatabaseHelper(this);
        bookmarkManager = new BookmarkManager(databaseHelper);
        fileMarkManager = new FileMarkManager(databaseHelper);
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public BookmarkManager getBookmarkManager() {
        return bookmarkManager;
    }

    public FileMarkManager getFileMarkManager() {
        return fileMarkManager;
    }
}
