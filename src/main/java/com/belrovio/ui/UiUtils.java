/*
 * Static UI helpers: toasts are shown through the application context, so any Context, an activity
 * included, may be passed. A status bar color setter acts only on API 21 and above.
 */
package com.belrovio.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * 描述: UI相关工具类
 */

public class UiUtils {
    public static void showToastShort(Context context, String content) {
        Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String content) {
        Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_LONG).show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColorL(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A statusColor of -1 leaves the current status bar color in place.
            if (statusColor != -1) {
                //使用该方法即可
                activity.getWindow().setStatusBarColor(statusColor);
            }
        }
    }

}
