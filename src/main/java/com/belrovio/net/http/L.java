/*
 * Debug-only logging under the tag net, where each entry starts with a header line and nothing is
 * written when MyCfg.DEBUG is false.
 */
package com.belrovio.net.http;

import android.util.Log;

/**
 * 网络日志，MyCfg.DEBUG 为 true 时输出
 */
public class L {
    private static final String TAG = "net";

    public static void j(String json, String head, String msg) {
        if (MyCfg.DEBUG) {
            // The JSON follows msg directly with no separator, all in one debug entry.
            Log.d(TAG, head + "\n" + msg + json);
        }
    }

    public static void i(String head, String msg) {
        if (MyCfg.DEBUG) {
            Log.i(TAG, head + "\n" + msg);
        }
    }

    public static void e(String head, String msg) {
        if (MyCfg.DEBUG) {
            Log.e(TAG, head + "\n" + msg);
        }
    }
}
