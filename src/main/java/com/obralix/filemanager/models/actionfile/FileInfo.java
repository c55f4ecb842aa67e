/*
 * Carries one file between lists, dialogs and the service as a serializable value. The constructor
 * fills in only the path and the name; whoever builds the object sets the other fields.
 */
package com.obralix.filemanager.models.actionfile;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private String path;
    private String name;
    private String type;
    /**
     * Not derived from the path by this class; it stays false until a caller sets it, as
     * BookmarkManager and RecycleBinManager do.
     */
    public boolean isDirectory;
    /** Where a recycle-bin entry stood before it was deleted. */
    public String pathOrigin;
    /** When a recycle-bin entry was deleted, in milliseconds. */
    public long deleteTime;
    /**
     * The file_mark row id that FileMarkManager.updateFileMark rewrites; it stays 0 until set.
     */
    public long idFileMark;

    public FileInfo() {
    }

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
