// Stand-in for the Baidu ads SDK's banner AdView: the placeholder ad, reported ready and shown.
package com.baidu.mobads;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends TextView {
    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
        PlaceholderAd.style(this);
    }

    /**
     * Setting a listener alone reports the ad ready and then shown on the main looper, with
     * nothing fetched, unlike the SDK, which requests ads over the network.
     */
    public void setListener(AdViewListener l) {
        listener = l;
        PlaceholderAd.main().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdReady(AdView.this);
                    listener.onAdShow(new JSONObject());
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
