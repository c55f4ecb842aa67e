/*
 * Pairs a header text with the files shown under it; both references are fixed once built, but the
 * list is stored as given, not copied.
 */
package com.obralix.filemanager.models;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

public class GroupRecentFiles {
    public final String header;
    public final List<FileInfo> files;

    public GroupRecentFiles(String header, List<FileInfo> files) {
        this.header = header;
        this.files = files;
    }
}
