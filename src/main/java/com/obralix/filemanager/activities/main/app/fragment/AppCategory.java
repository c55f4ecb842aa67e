/*
 * Builds the list screen for the "app" category of the home scan, titled lbl_app, with no folder
 * path.
 */
package com.obralix.filemanager.activities.main.app.fragment;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;

public class AppCategory extends FileListFragment {

    public static AppCategory newInstance() {
        return create(new AppCategory(), R.string.lbl_app, null, "app", null);
    }
}
