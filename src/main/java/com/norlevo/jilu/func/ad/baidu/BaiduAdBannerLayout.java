/*
 * Closable banner frame: every constructor runs init, which inflates a layout, hands its ad
 * container to BaiduBannerAdUtil.bindBannerView20_3, keeps the returned AdView and then adds the
 * inflated view. The close button destroys that AdView and hides the whole frame.
 */
package com.norlevo.jilu.func.ad.baidu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.belrovio.utils.NoDoubleClickListener;
import com.norlevo.jilu.R;

/**
 * 百度广告横幅，可关闭
 */
public class BaiduAdBannerLayout extends FrameLayout {

    public BaiduAdBannerLayout(@NonNull Context context) {
        super(context);
        this.init();
    }

    public BaiduAdBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public BaiduAdBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    AdView adView;

    private void init() {
        // Inflated without a parent, so addView later gives the root this frame's default layout
        // params.
        View v = View.inflate(getContext(), R.layout.baidu_ad_banner_layout, null);

        RelativeLayout adContainer = v.findViewById(R.id.ad_container);
        adView = BaiduBannerAdUtil.bindBannerView20_3(getContext(), adContainer);

        v.findViewById(R.id.iv_close).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Destroy failures are caught so the frame is still hidden even if destroy throws.
                try {
                    adView.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setVisibility(View.GONE);
            }
        });

        addView(v);
    }
}
