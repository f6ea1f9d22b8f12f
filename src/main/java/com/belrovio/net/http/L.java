package com.belrovio.net.http;

import android.util.Log;

/**
 * 网络日志，MyCfg.DEBUG 为 true 时输出
 */
public class L {
    private static final String TAG = "net";

    public static void j(String json, String s1, String s2) {
        if (MyCfg.DEBUG) {
            Log.d(TAG, s1 + "\n" + s2 + json);
        }
    }

    public static void i(String s1, String s2) {
        if (MyCfg.DEBUG) {
            Log.i(TAG, s1 + "\n" + s2);
        }
    }

    public static void e(String s1, String s2) {
        if (MyCfg.DEBUG) {
            Log.e(TAG, s1 + "\n" + s2);
        }
    }
}
