/*
 * Builds the list screen for the "audio" category of the home scan, titled lbl_audio, with no
 * folder path.
 */
package com.obralix.filemanager.activities.main.audio.fragment;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.FileListFragment;

public class AudioCategory extends FileListFragment {

    public static AudioCategory newInstance() {
        return create(new AudioCategory(), R.string.lbl_audio, null, "audio", null);
    }
}
