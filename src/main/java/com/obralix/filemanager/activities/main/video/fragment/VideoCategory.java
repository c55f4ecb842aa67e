/*
 * Builds the video entry as a new VideoCategory through the inherited create helper, passing the
 * video label string and "video", with the other two arguments left null.
 */
package com.obralix.filemanager.activities.main.video.fragment;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;

public class VideoCategory extends FileListFragment {

    public static VideoCategory newInstance() {
        return create(new VideoCategory(), R.string.lbl_video, null, "video", null);
    }
}
