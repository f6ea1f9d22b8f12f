// Stand-in for the Baidu ads SDK's RewardVideoAd: loads at once, plays the placeholder ad to the end, then reports it closed.
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class RewardVideoAd {
    private final Context context;
    private final RewardVideoAdListener listener;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reports the video downloaded on the next main-loop turn, though nothing is fetched, unlike
     * the SDK, which downloads the video first.
     */
    public void load() {
        PlaceholderAd.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public void show() {
        final Dialog dialog = PlaceholderAd.showDialog((Activity) context);
        PlaceholderAd.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        PlaceholderAd.main().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onPlayCompletion();
                PlaceholderAd.dismiss(dialog);
                listener.onAdClose(1f);
            }
        }, PlaceholderAd.SHOW_MS);
    }

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClose(float playScale);

        void onVideoDownloadSuccess();

        void onAdFailed(String reason);

        void onPlayCompletion();
    }
}
