/*
 * A file-list screen for the bin, built by the shared create factory with the bin's title label
 * and the "recycler_bin" key.
 */
package com.obralix.filemanager.recyclebin;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;

public class RecycleBinCategory extends FileListFragment {

    public static RecycleBinCategory newInstance() {
        return create(new RecycleBinCategory(), R.string.lbl_recycle_bin, null, "recycler_bin", null);
    }
}
