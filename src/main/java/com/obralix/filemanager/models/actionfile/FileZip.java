/*
 * Serializable job for ActionWithFileService: the files that go into the archive written at
 * pathZip.
 */
package com.obralix.filemanager.models.actionfile;

import java.io.Serializable;
import java.util.List;

public class FileZip implements Serializable {
    public String fileType;
    public String pathZip;
    public List<FileInfo> listFiles;
    /** Entry names in the archive are relative to this folder. */
    public String pathSource;
}
