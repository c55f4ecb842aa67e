package com.obralix.filemanager.activities.cleaner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CleanerLauncher {

    /** Opens the cleaner app when it is installed, else its store page. */
    public static void launch(Activity activity, String cleaner) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(cleaner);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + cleaner));
        }
        activity.startActivity(intent);
    }
}
