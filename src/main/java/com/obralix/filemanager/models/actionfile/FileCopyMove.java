/*
 * Serializable job for ActionWithFileService: copy listFiles into the folder to, or move them
 * there when isMoveFiles is true.
 */
package com.obralix.filemanager.models.actionfile;

import java.io.Serializable;
import java.util.List;

public class FileCopyMove implements Serializable {
    public String fileType;
    public String to;
    public boolean isMoveFiles;
    public List<FileInfo> listFiles;
}
