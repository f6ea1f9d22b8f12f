/*
 * Opens url with ACTION_VIEW in whatever app handles it; startActivity throws
 * ActivityNotFoundException when no app does.
 */
package com.belrovio.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    public static void openWebpageByBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
