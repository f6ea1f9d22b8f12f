package com.belrovio.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** versionName of this app (from the manifest), or null if it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package; callers must handle the null.
            e.printStackTrace();
            return null;
        }
    }
}
