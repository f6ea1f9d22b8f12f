/*
 * Vibrates the device once for the given milliseconds through the system vibrator service; the app
 * needs the VIBRATE permission.
 */
package com.belrovio.utils.shake;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
