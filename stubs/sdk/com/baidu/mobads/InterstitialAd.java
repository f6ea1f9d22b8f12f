// Stand-in for the Baidu ads SDK's InterstitialAd: loads at once, shows the placeholder ad, then reports it dismissed.
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        PlaceholderAd.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onAdReady();
            }
        });
    }

    public void showAd(Activity activity) {
        final Dialog dialog = PlaceholderAd.showDialog(activity);
        PlaceholderAd.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
            }
        });
        // The placeholder closes itself after SHOW_MS (3 s) and reports dismissed, while in the
        // SDK the user closes the ad.
        PlaceholderAd.main().postDelayed(new Runnable() {
            @Override
            public void run() {
                PlaceholderAd.dismiss(dialog);
                listener.onAdDismissed();
            }
        }, PlaceholderAd.SHOW_MS);
    }
}
