/*
 * Builds the list screen for the "file_recent" list of the home scan, titled lbl_recent, with no
 * folder path.
 */
package com.obralix.filemanager.activities.main.recent.fragment;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;

public class RecentCategory extends FileListFragment {

    public static RecentCategory newInstance() {
        return create(new RecentCategory(), R.string.lbl_recent, null, "file_recent", null);
    }
}
