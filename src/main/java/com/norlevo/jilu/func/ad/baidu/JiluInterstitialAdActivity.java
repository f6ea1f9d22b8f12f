/*
 * Runs the interstitial-ad task. It loads an ad as soon as data setup starts and shows it once
 * ready. On dismissal it rewards the user only if the ad was presented. The reward is counted
 * locally through TaskSpUtils and announced as a TaskFinishEvent carrying 2, which
 * JiluMainActivity sends to the server. Both dismissal and load failure finish the activity.
 */
package com.norlevo.jilu.func.ad.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.belrovio.ui.UiUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.event.TaskFinishEvent;
import com.norlevo.jilu.utils.JiluSpUtils;
import com.norlevo.jilu.utils.TaskSpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 广告任务：浏览插屏广告，位置数量+2
 */
public class JiluInterstitialAdActivity extends MyBaseActivity {
    InterstitialAd mInterAd;
    /**
     * Stays false until onAdPresent, so a dismissal that was never preceded by a present gives no
     * reward.
     */
    boolean mPresented;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, JiluInterstitialAdActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_ad_task;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The ad unit id is adTask2Id from the stored init config.
        mInterAd = new InterstitialAd(mActivity, JiluSpUtils.getInitConfig().adTask2Id);
        mInterAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                // Shows the ad as soon as it is ready, with no extra tap from the user.
                mInterAd.showAd(mActivity);
            }

            @Override
            public void onAdPresent() {
                mPresented = true;
            }

            @Override
            public void onAdDismissed() {
                if (mPresented) {
                    // The local count is bumped before the event is posted; the server increase
                    // happens later in JiluMainActivity.onTaskFinishEvent.
                    TaskSpUtils.addTask2Count();
                    TaskFinishEvent event = new TaskFinishEvent();
                    event.addMaxPointNum = 2;
                    EventBus.getDefault().post(event);
                }
                // Finishes whether or not a reward was given, so the blank task screen never stays
                // open.
                finish();
            }

            @Override
            public void onAdFailed(String reason) {
                UiUtils.showToastShort(mActivity, "广告加载失败");
                finish();
            }

            @Override
            public void onAdClick(InterstitialAd ad) {
            }
        });
        mInterAd.loadAd();
    }
}
