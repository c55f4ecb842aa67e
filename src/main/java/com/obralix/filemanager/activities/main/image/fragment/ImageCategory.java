/*
 * Builds the list screen for the "image" category of the home scan, titled lbl_image, with no
 * folder path.
 */
package com.obralix.filemanager.activities.main.image.fragment;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;

public class ImageCategory extends FileListFragment {

    public static ImageCategory newInstance() {
        return create(new ImageCategory(), R.string.lbl_image, null, "image", null);
    }
}
