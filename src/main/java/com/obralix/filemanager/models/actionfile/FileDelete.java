/*
 * Serializable job telling ActionWithFileService to delete every path in listFileInfo outright.
 */
package com.obralix.filemanager.models.actionfile;

import java.io.Serializable;
import java.util.List;

public class FileDelete implements Serializable {
    public String fileType;
    public List<FileInfo> listFileInfo;
}
