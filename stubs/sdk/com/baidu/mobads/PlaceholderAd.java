// Placeholder ad shared by the Baidu ads stand-ins: a coloured view with the word "广告".
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

final class PlaceholderAd {
    static final long SHOW_MS = 3000;

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    static TextView style(TextView v) {
        v.setText("广告");
        v.setTextColor(Color.WHITE);
        v.setTextSize(24);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundColor(Color.rgb(0x3F, 0x6E, 0xB5));
        return v;
    }

    static Dialog showDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(style(new TextView(activity)));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    static void dismiss(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private PlaceholderAd() {
    }
}
