/*
 * Serializable job for ActionWithFileService: the zip archive to unpack and the folder to unpack
 * it into.
 */
package com.obralix.filemanager.models.actionfile;

import java.io.Serializable;

public class FileExtract implements Serializable {
    public String pathExtractSource;
    public String pathExtractTarget;
}
