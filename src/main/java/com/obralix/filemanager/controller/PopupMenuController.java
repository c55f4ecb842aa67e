/*
 * show builds the popup from menu_popup_file and hides the items that do not fit the first file.
 * Each chosen item becomes one FileActionCallback call. The single-file actions (open, open with,
 * location, rename, details, extract, wallpaper) get only the first file. Delete, compress, copy,
 * move, share and send get the whole list. The callback does all the work, and this class keeps no
 * state between shows.
 */
package com.obralix.filemanager.controller;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.filemanager.listener.FileActionCallback;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.FileHelper;

import java.util.List;

/** The popup of the file actions that fit the files, each handed to the callback. */
public class PopupMenuController {
    private final MainActivity activity;
    private final FileActionCallback callback;

    public PopupMenuController(MainActivity activity, FileActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(final View anchor, String type, final List<FileInfo> files) {
        // files must hold at least one entry, because the first one both decides which items are
        // shown and is the target of every single-file action.
        final FileInfo first = files.get(0);
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.inflate(R.menu.menu_popup_file);
        Menu menu = popupMenu.getMenu();
        // Extract is shown only when FileHelper.isArchive accepts the first file's path.
        menu.findItem(R.id.action_extract).setVisible(FileHelper.isArchive(first.getPath()));
        // Set wallpaper is shown only when the first file's category is "image".
        menu.findItem(R.id.action_set_wallpaper).setVisible("image".equals(FileHelper.getCategory(first.getPath())));
        // With several files, only the first is checked: the item is hidden if it is already a
        // favourite, even when the others are not.
        menu.findItem(R.id.action_add_favorite).setVisible(!callback.isFavorite(first));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_open:
                        // The anchor view is passed along with the file.
                        callback.onOpenFile(anchor, first);
                        break;
                    case R.id.action_open_with:
                        callback.onOpenWith(first);
                        break;
                    case R.id.action_open_location:
                        callback.onOpenLocation(first);
                        break;
                    case R.id.action_rename:
                        callback.onRename(first);
                        break;
                    case R.id.action_delete:
                        callback.onDelete(files);
                        break;
                    case R.id.action_details:
                        callback.onShowDetails(first);
                        break;
                    case R.id.action_compress:
                        callback.onCompress(files);
                        break;
                    case R.id.action_extract:
                        callback.onExtract(first);
                        break;
                    case R.id.action_copy:
                        callback.onCopy(files);
                        break;
                    case R.id.action_move:
                        callback.onMove(files);
                        break;
                    case R.id.action_share:
                        callback.onShare(files);
                        break;
                    case R.id.action_send_anywhere:
                        callback.onSendAnywhere(files);
                        break;
                    case R.id.action_set_wallpaper:
                        callback.onSetWallpaper(first);
                        break;
                    case R.id.action_add_favorite:
                        // One file goes to onAddFavorite, and several go to onAddFavorites in a
                        // single call.
                        if (files.size() == 1) callback.onAddFavorite(first);
                        else callback.onAddFavorites(files);
                        break;
                }
                // Every item, including an id no case matches, is reported as handled.
                return true;
            }
        });
        popupMenu.show();
    }
}
