// Stand-in for the Baidu ads SDK's InterstitialAd: loads at once, shows the placeholder ad, then reports it dismissed.
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class InterstitialAd {
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        PlaceholderAd.main().post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdReady();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        ready = false;
        final Dialog dialog = PlaceholderAd.showDialog(activity);
        PlaceholderAd.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
            }
        });
        PlaceholderAd.main().postDelayed(new Runnable() {
            @Override
            public void run() {
                PlaceholderAd.dismiss(dialog);
                listener.onAdDismissed();
            }
        }, PlaceholderAd.SHOW_MS);
    }
}
