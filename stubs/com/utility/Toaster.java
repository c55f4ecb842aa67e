// Stand-in for the maker's com.utility library, which no registry serves: hands on to AppUtil's toast.
package com.utility;

import android.content.Context;

public class Toaster {

    public static void show(Context context, String message) {
        AppUtil.showToast(context, message);
    }
}
