package com.obralix.filemanager.filemanager;

import android.app.Application;

import com.obralix.filemanager.database.BookmarkManager;
import com.obralix.filemanager.database.FileMarkManager;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    /** Shows the home screen's warning item; nothing in this app sets it. */
    public boolean hasWarning = false;

    private BookmarkManager bookmarkManager;
    private FileMarkManager fileMarkManager;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bookmarkManager = new BookmarkManager(this);
        fileMarkManager = new FileMarkManager(this);
    }

    public BookmarkManager getBookmarkManager() {
        return bookmarkManager;
    }

    public FileMarkManager getFileMarkManager() {
        return fileMarkManager;
    }
}
