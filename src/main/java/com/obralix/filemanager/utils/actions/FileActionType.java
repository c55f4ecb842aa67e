/*
 * Seven constants, one for each kind of file action; the enum carries no data or behaviour.
 */
package com.obralix.filemanager.utils.actions;

public enum FileActionType {
    COPY, DELETE, CREATE_FOLDER, CREATE_FILE, ZIP, EXTRACT, RENAME
}
