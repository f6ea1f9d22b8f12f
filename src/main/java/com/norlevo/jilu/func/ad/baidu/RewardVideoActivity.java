/*
 * Runs the rewarded-video task. It loads a video using adTask1Id and shows it once downloaded. It
 * gives a reward only if playback reached completion before the ad closed. The reward is recorded
 * through TaskSpUtils and posted as a TaskFinishEvent of 5 for JiluMainActivity to apply on the
 * server. Closing and failing both finish the activity.
 */
package com.norlevo.jilu.func.ad.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobads.RewardVideoAd;
import com.belrovio.ui.UiUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.event.TaskFinishEvent;
import com.norlevo.jilu.utils.JiluSpUtils;
import com.norlevo.jilu.utils.TaskSpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频任务：看完激励视频，位置数量+5
 */
public class RewardVideoActivity extends MyBaseActivity {
    RewardVideoAd mRewardVideoAd;
    /**
     * Set only by onPlayCompletion; closing the video early leaves it false, so no reward.
     */
    boolean mPlayCompleted;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RewardVideoActivity.class));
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
        mRewardVideoAd = new RewardVideoAd(mActivity, JiluSpUtils.getInitConfig().adTask1Id, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onVideoDownloadSuccess() {
                // Playback starts as soon as the video has downloaded.
                mRewardVideoAd.show();
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onPlayCompletion() {
                mPlayCompleted = true;
            }

            @Override
            public void onAdClose(float playScale) {
                // The playScale argument is ignored; only a full completion counts. A close at 0.8
                // with no completion callback gives nothing.
                if (mPlayCompleted) {
                    TaskSpUtils.addTask1Count();
                    TaskFinishEvent event = new TaskFinishEvent();
                    event.addMaxPointNum = 5;
                    EventBus.getDefault().post(event);
                }
                finish();
            }

            @Override
            public void onAdFailed(String reason) {
                UiUtils.showToastShort(mActivity, "广告加载失败");
                finish();
            }
        });
        mRewardVideoAd.load();
    }
}
