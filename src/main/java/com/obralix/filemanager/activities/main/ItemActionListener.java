/*
 * RecentGroupAdapter sends both a tap on a row and a tap on its more button to onItemClick, with
 * the tapped view and the row's FileInfo.
 */
package com.obralix.filemanager.activities.main;

import android.view.View;

import com.obralix.filemanager.models.actionfile.FileInfo;

/** What a file list's rows report to the screen that shows them. */
public interface ItemActionListener {
    void onItemClick(View view, FileInfo fileInfo);

    void onItemLongClick(View view, FileInfo fileInfo);

    void onMoreClick(View view);

    boolean isSelectMode();

    boolean isSearchMode();
}
