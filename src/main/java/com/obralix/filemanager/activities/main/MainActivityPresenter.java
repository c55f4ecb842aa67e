package com.obralix.filemanager.activities.main;

/** What FileOperationDialogs asks of the screen that shows it. */
public interface MainActivityPresenter {
    /** Asks for access to the SD card; once granted, the pending file action runs. */
    void requestSdCardPermission();
}
