/*
 * Builds the list screen for the "favorite" list of the home scan, the bookmarks, titled
 * lbl_favorite, with no folder path.
 */
package com.obralix.filemanager.activities.main.favorite.fragment;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;

public class FavoriteCategory extends FileListFragment {

    public static FavoriteCategory newInstance() {
        return create(new FavoriteCategory(), R.string.lbl_favorite, null, "favorite", null);
    }
}
