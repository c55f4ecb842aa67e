package com.obralix.filemanager.models.bookmark;

public class FileBookMark {
    private String name;
    private String pathFile;

    public void setName(String name) {
        this.name = name;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }
}
