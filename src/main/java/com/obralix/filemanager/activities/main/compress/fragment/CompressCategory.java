/*
 * Builds the list screen for the "compress" category of the home scan, titled lbl_compress_files,
 * with no folder path.
 */
package com.obralix.filemanager.activities.main.compress.fragment;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;

public class CompressCategory extends FileListFragment {

    public static CompressCategory newInstance() {
        return create(new CompressCategory(), R.string.lbl_compress_files, null, "compress", null);
    }
}
