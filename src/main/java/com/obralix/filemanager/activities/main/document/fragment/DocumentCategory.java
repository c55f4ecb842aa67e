/*
 * Builds the list screen for the "document" category of the home scan, titled lbl_document, with
 * no folder path.
 */
package com.obralix.filemanager.activities.main.document.fragment;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;

public class DocumentCategory extends FileListFragment {

    public static DocumentCategory newInstance() {
        return create(new DocumentCategory(), R.string.lbl_document, null, "document", null);
    }
}
