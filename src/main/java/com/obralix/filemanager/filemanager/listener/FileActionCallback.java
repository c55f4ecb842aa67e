/*
 * Declares every action a file list can trigger, as callbacks an implementer carries out. Actions
 * on one item take a FileInfo, actions on a selection take a List, and the last four take no
 * argument at all.
 */
package com.obralix.filemanager.filemanager.listener;

import android.view.View;

import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

/** The file actions a popup menu or a selection offers. */
public interface FileActionCallback {
    void onOpenFile(View view, FileInfo fileInfo);

    void onOpenWith(FileInfo fileInfo);

    void onOpenLocation(FileInfo fileInfo);

    void onRename(FileInfo fileInfo);

    void onDelete(List<FileInfo> list);

    void onShowDetails(FileInfo fileInfo);

    void onCompress(List<FileInfo> list);

    void onExtract(FileInfo fileInfo);

    void onOpenArchive(FileInfo fileInfo);

    void onCopy(List<FileInfo> list);

    void onMove(List<FileInfo> list);

    void onShare(List<FileInfo> list);

    void onSendAnywhere(List<FileInfo> list);

    void onSetWallpaper(FileInfo fileInfo);

    void onAddFavorite(FileInfo fileInfo);

    void onAddFavorites(List<FileInfo> list);

    /**
     * The only method here that returns a value; it answers about an item instead of acting on it.
     */
    boolean isFavorite(FileInfo fileInfo);

    void onRemoveFavorites(List<FileInfo> list);

    void onRestore(List<FileInfo> list);

    void onDeleteForever(List<FileInfo> list);

    void onHide(FileInfo file);

    void onSort();

    void onSelectAll();

    void onClearSelection();

    void onFinishActionMode();
}
