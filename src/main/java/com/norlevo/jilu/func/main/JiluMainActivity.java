/*
 * The app's main screen holds four tab fragments stacked in one container and switched by show and
 * hide. It listens to EventBus for tab, unread-badge and task-finish events. A task finish becomes
 * a server request that raises the user's location limit. While the screen is in the foreground it
 * watches the accelerometer and treats a strong enough reading as a shake, saving a location
 * through the home fragment. It also offers sharing to QQ, Qzone or Weibo. The chosen channel is
 * recorded so that a successful share can be reported for experience.
 */
package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.biz.JiluInitConfig;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.event.RefreshUiEvent;
import com.norlevo.jilu.event.ShowHideUnreadEvent;
import com.norlevo.jilu.event.ShowShakeAnimEvent;
import com.norlevo.jilu.event.TaskFinishEvent;
import com.norlevo.jilu.model.AddMaxPointNumParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.GetGroupListByUserIdParam;
import com.norlevo.jilu.model.ShareAddExpParam;
import com.norlevo.jilu.utils.JiluSpUtils;
import com.norlevo.third_qqsdk.QQSdkUtil;
import com.norlevo.third_weibosdk.WeiboSdkUtil;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 主页：首页、发现、消息、我的 四个标签；摇一摇保存位置；分享
 */
public class JiluMainActivity extends MyBaseActivity implements SensorEventListener {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * 剩余可保存的位置数量，为 0 时不能添加位置
     */
    public static int userRemainPn;

    /**
     * 分享类型，与 UserLevel 的各渠道分享时间对应
     */
    public static final int SHARE_TYPE_QQ = 2, SHARE_TYPE_QZONE = 3, SHARE_TYPE_WEIBO = 4;

    /**
     * Compared against each accelerometer axis separately, in m/s². Gravity alone gives about 9.8
     * on one axis, so a device at rest stays below 17.
     */
    private static final float SHAKE_THRESHOLD = 17;
    /**
     * Minimum gap in milliseconds between two triggered shakes.
     */
    private static final long SHAKE_INTERVAL = 3000;

    OneFragment oneFragment;
    Fragment[] fragments;
    TextView[] tabs;
    View mViewMsgUnread;
    SensorManager sensorManager;
    long lastShakeTime;
    Tencent mTencent;
    IWBAPI mWBAPI;
    /**
     * Set just before a share is launched and read in onShareSuccess, so it reports the most
     * recently chosen channel.
     */
    int shareType;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, JiluMainActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tabs = new TextView[]{findView(R.id.tv_tab_home), findView(R.id.tv_tab_find), findView(R.id.tv_tab_msg),
                findView(R.id.tv_tab_me)};
        mViewMsgUnread = findView(R.id.view_msg_unread);
        oneFragment = OneFragment.newInstance();
        // The index order here must match the tabs array, because selectTab pairs fragments[i]
        // with tabs[i].
        fragments = new Fragment[]{oneFragment, new JiluFindFragment(), new JiluMsgFragment(), FourFragment.newInstance()};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) {
            ft.add(R.id.fl_main, f);
        }
        // commitNow adds all four fragments at once, so they already exist when selectTab hides
        // and shows them just below.
        ft.commitNow();
        selectTab(0);
    }

    @Override
    protected void initEvent() {
        // Paired with the unregister in onDestroy; the subscriber methods below receive events
        // only between the two.
        EventBus.getDefault().register(this);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    selectTab(index);
                }
            });
        }
        // onResume dereferences sensorManager, so it must be set before the first onResume.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        JiluBiz.refreshUserPointNum(mActivity);
        refreshGroupList();
        // The home fragment is told to read the config only after it has loaded; a failure is
        // silently ignored.
        JiluBiz.getInitConfig(mActivity, new JiluBiz.GetInitConfigListener() {
            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onSuccess(JiluInitConfig config) {
                oneFragment.getInitConfig();
            }
        });
    }

    private void refreshGroupList() {
        User loginUser = JiluSpUtils.getLoginUser();
        // With no logged-in user the group list is skipped instead of sending a null id.
        if (loginUser == null) {
            return;
        }
        GetGroupListByUserIdParam param = new GetGroupListByUserIdParam();
        param.userId = loginUser.getId();
        JiluBiz.getGroupListByUserId(mActivity, false, param, new BizListener<CommonResp<List<Group>>>() {
            @Override
            public void onBusinessSuccess(CommonResp<List<Group>> body) {
            }
        });
    }

    /**
     * Shows exactly one fragment and hides the other three, and marks only the matching tab as
     * selected. Index 0 is the home tab.
     */
    private void selectTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
        }
        ft.commit();
    }

    /**
     * 摇一摇提示在首页播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowShakeAnimEvent(ShowShakeAnimEvent event) {
        selectTab(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowHideUnreadEvent(ShowHideUnreadEvent event) {
        mViewMsgUnread.setVisibility(event.isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 完成任务后增加位置数量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskFinishEvent(TaskFinishEvent event) {
        AddMaxPointNumParam param = new AddMaxPointNumParam();
        // Requires a logged-in user. The amount comes from the event, for example 2 from the
        // interstitial task or 5 from the video task.
        param.userId = JiluSpUtils.getLoginUser().getId();
        param.ms = JiluBiz.generateVerifyCode();
        param.addPointNum = event.addMaxPointNum;
        JiluBiz.addMaxPointNum(mActivity, false, param, new BizListener<CommonResp<String>>() {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                // With an event of 5 this shows "位置数量+5", then asks other screens to refresh the
                // count.
                UiUtils.showToastShort(mActivity, "位置数量+" + event.addMaxPointNum);
                EventBus.getDefault().post(new RefreshUiEvent(RefreshUiEvent.REFRESH_MY_POINT_NUM));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Devices without an accelerometer simply get no shake detection.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering when the screen is paused stops shakes from saving locations while the
        // user is on another screen.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        long now = System.currentTimeMillis();
        // lastShakeTime starts at 0, so the first strong reading always passes. Example: values
        // (3, 18, 4) pass because 18 > 17. They trigger if the last shake was 3.5 s ago and are
        // ignored if it was 2 s ago.
        if ((Math.abs(v[0]) > SHAKE_THRESHOLD || Math.abs(v[1]) > SHAKE_THRESHOLD || Math.abs(v[2]) > SHAKE_THRESHOLD)
                && now - lastShakeTime > SHAKE_INTERVAL) {
            // The time is updated before saving, so repeated readings during one shake are
            // suppressed for 3 s.
            lastShakeTime = now;
            oneFragment.oneKeySaveLocationDefaultGroup("摇一摇");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 分享：QQ好友、QQ空间、微博，分享成功后增加经验
     */
    public void doShare(final Activity activity, final String title, final String summary, final String imageUrl,
                        final String targetUrl) {
        // The dialog position picks the channel: 0 is QQ friends, 1 is Qzone, and anything else is
        // Weibo.
        String[] items = {"QQ好友", "QQ空间", "微博"};
        DialogUtils.showItemsDialog(activity, items, new DialogUtils.DialogItemsListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0 || which == 1) {
                    if (mTencent == null) {
                        mTencent = QQSdkUtil.initSdk(activity, QQ_APP_ID, getPackageName() + ".fileprovider");
                    }
                    if (which == 0) {
                        // shareType is recorded before the SDK call so the callback can report
                        // which channel succeeded.
                        shareType = SHARE_TYPE_QQ;
                        QQSdkUtil.shareToQQImageText(activity, mTencent, title, summary, targetUrl, imageUrl,
                                getString(R.string.app_name), qqShareListener);
                    } else {
                        shareType = SHARE_TYPE_QZONE;
                        QQSdkUtil.shareToQzoneImageText(activity, mTencent, title, summary, targetUrl, imageUrl,
                                qqShareListener);
                    }
                } else {
                    if (mWBAPI == null) {
                        mWBAPI = WeiboSdkUtil.initSdk(activity, null);
                    }
                    shareType = SHARE_TYPE_WEIBO;
                    WeiboSdkUtil.doWeiboShareImageTextUrl(activity, mWBAPI, title, summary, null, targetUrl, title);
                }
            }
        });
    }

    /**
     * One listener serves both QQ friends and Qzone; shareType tells them apart.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            onShareSuccess();
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            UiUtils.showToastShort(mActivity, "分享失败");
        }

        @Override
        public void onCancel() {
        }
    };

    WbShareCallback weiboShareCallback = new WbShareCallback() {
        @Override
        public void onComplete() {
            onShareSuccess();
        }

        @Override
        public void onError(UiError uiError) {
            UiUtils.showToastShort(mActivity, "分享失败");
        }

        @Override
        public void onCancel() {
        }
    };

    private void onShareSuccess() {
        UiUtils.showToastShort(mActivity, "分享成功");
        // Requires both the user and its level to be present, since both ids are read without
        // checks.
        User loginUser = JiluSpUtils.getLoginUser();
        ShareAddExpParam param = new ShareAddExpParam();
        param.userId = loginUser.getId();
        param.userLevelId = loginUser.getUserLevel().getId();
        param.shareType = shareType;
        JiluBiz.shareAddExp(mActivity, false, param, new BizListener<CommonResp<User>>() {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QQSdkUtil.onActivityResultHandleShareQQ(requestCode, resultCode, data, qqShareListener);
        QQSdkUtil.onActivityResultHandleShareQzone(requestCode, resultCode, data, qqShareListener);
        // Each handler receives every result. The QQ share and Qzone handlers both use the same
        // listener.
        WeiboSdkUtil.onActivityResultHandleShare(requestCode, resultCode, data, mWBAPI, weiboShareCallback);
    }
}
