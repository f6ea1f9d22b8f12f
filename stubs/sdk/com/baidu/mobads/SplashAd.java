// Stand-in for the Baidu ads SDK's SplashAd: shows the placeholder ad in the given parent, then reports it dismissed.
package com.baidu.mobads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class SplashAd {
    private final Map<String, String> extData = new HashMap<>();

    /**
     * Ignores the place id, timeout and flags and fetches nothing, unlike the SDK; the placeholder
     * is added at once and removed after 3 s.
     */
    public SplashAd(Context context, final ViewGroup adsParent, final SplashLpCloseListener listener, String adPlaceId,
                    boolean canClick, Object requestParameters, int timeout, boolean displayDownloadInfo, boolean popDialogIfDownload) {
        final TextView ad = PlaceholderAd.style(new TextView(context));
        PlaceholderAd.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded();
                adsParent.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
            }
        });
        PlaceholderAd.main().postDelayed(new Runnable() {
            @Override
            public void run() {
                adsParent.removeView(ad);
                listener.onAdDismissed();
            }
        }, PlaceholderAd.SHOW_MS);
    }

    public Map<String, String> getExtData() {
        return extData;
    }
}
