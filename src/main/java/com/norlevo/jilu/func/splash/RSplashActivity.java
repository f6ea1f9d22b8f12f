/*
 * Shows a splash screen that first gets the user to accept the service agreement and privacy
 * policy, then shows a splash ad, then routes the user on. Acceptance is stored in JiluSpUtils; on
 * first launch a dialog must be answered, and later launches go straight to the ad. Every way the
 * ad can end (failed, dismissed, landing page closed) calls jump(), and canJumpImmediately holds
 * that navigation back until the activity is in the foreground. jump() then requests permissions
 * and calls doTask(). doTask() auto-logs-in a stored user and opens the main screen, or opens the
 * login screen.
 */
package com.norlevo.jilu.func.splash;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;
import com.belrovio.net.http.BizListener;
import com.belrovio.ui.activity.webview.HybridWebviewActivity;
import com.belrovio.ui.dialog.DialogHelper;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.PermissionUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.app.Global;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.login.JiluLoginActivity;
import com.norlevo.jilu.func.main.JiluMainActivity;
import com.norlevo.jilu.model.AutoLoginParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.util.List;

public class RSplashActivity extends MyBaseActivity {
    /**
     * Held in a field because onADLoaded reads its ext data; constructing it in fetchSplashAD is
     * what starts the request.
     */
    private SplashAd splashAd; // 开屏广告

    /* 是否允许点击之后进行跳转 */
    private boolean canJumpImmediately = false;

    /**
     * Assigned in jump() and read by onRequestPermissionsResult, which must hand it the system's
     * result for the listener in jump() to fire.
     */
    PermissionUtils permissionUtils;

    boolean isAllGet;

    Handler mHandler= new Handler();

    /**
     * Assigned in handleAd before the ad is requested, because onAdPresent dereferences it to hide
     * the background.
     */
    private View mSplashHolder; // 展示开屏的容器

    @Override
    protected int getLayoutId() {
        return R.layout.ad_act_splash;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The answer is persisted, so the dialog appears only until the user agrees; a user who
        // declines sees it again on the next launch.
        if (!JiluSpUtils.getAcceptProtocol()) {
            final Dialog dialog = DialogHelper.showCustomDialog(mActivity, R.layout.jilu_dialog_protocol);
            // Not cancelable, so Back cannot close it; only the yes and no buttons leave the
            // dialog.
            dialog.setCancelable(false);
            dialog.findViewById(R.id.tv_protocol).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    HybridWebviewActivity.Param p = new HybridWebviewActivity.Param();
                    p.title = "服务协议";
                    p.url = Global.BASE_URL + "fs/jilu/jilu_protocol.html";
                    HybridWebviewActivity.start(mActivity, p);
                }
            });

            dialog.findViewById(R.id.tv_yinsi).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    HybridWebviewActivity.Param p = new HybridWebviewActivity.Param();
                    p.title = "隐私政策";
                    p.url = Global.BASE_URL + "fs/jilu/jilu_yinsi.html";
                    HybridWebviewActivity.start(mActivity, p);
                }
            });

            dialog.findViewById(R.id.tv_no).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Declining stores false and closes the splash without loading any ad or going
                    // to login.
                    JiluSpUtils.putAcceptProtocol(false);
                    dialog.dismiss();
                    RSplashActivity.this.finish();
                }
            });

            dialog.findViewById(R.id.tv_yes).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Storing true before continuing makes later launches take the else branch and
                    // skip the dialog.
                    JiluSpUtils.putAcceptProtocol(true);
                    dialog.dismiss();
                    agreeProtocol();
                }
            });
        } else {
            agreeProtocol();
        }
    }

    private void agreeProtocol() {
        handleAd();
    }

    private void handleAd() {
        Double SDKVersion = AdSettings.getSDKVersion();
        Log.e("RSplashActivity", "广告SDK的版本号为：" + SDKVersion);
        // Must be looked up before fetchSplashAD, since the listener's onAdPresent uses it.
        mSplashHolder = findViewById(R.id.splash_holder);
        fetchSplashAD();
    }

    private void fetchSplashAD() {
        final RelativeLayout adsParent = this.findViewById(R.id.adsRl);
        // Three callbacks lead on with jump(): onLpClosed, onAdDismissed and onAdFailed.
        // onADLoaded, onAdPresent and onAdClick do not navigate.
        SplashLpCloseListener listener = new SplashLpCloseListener() {
            @Override
            public void onLpClosed() {
                Log.i("RSplashActivity", "lp页面关闭");
                Toast.makeText(RSplashActivity.this, "lp页面关闭", Toast.LENGTH_SHORT).show();
                jump();
            }

            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
                jump();
            }

            @Override
            public void onADLoaded() {
                Log.i("RSplashActivity", "onADLoaded");
                Log.i("ext_data", splashAd.getExtData().toString());
            }

            @Override
            public void onAdFailed(String reason) {
                Log.i("RSplashActivity", reason);
                jump();
            }

            @Override
            public void onAdPresent() {
                Log.i("RSplashActivity", "onAdPresent");
                // 开屏展现时隐藏背景
                mSplashHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");
            }
        };

        // 请求开屏广告，超时时间 4200 毫秒
        String adPlaceId = "7384033";
        splashAd = new SplashAd(this, adsParent, listener, adPlaceId,
                true, null, 4200, true, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tracks whether the activity is in the foreground. It is cleared on pause and set again
        // on resume; a jump() that comes while paused sets it instead, and onResume goes on
        // from there.
        canJumpImmediately = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the ad ends while the activity is paused, so jump() finds false, sets true and
        // returns; on resume this check sees true and calls jump() again, which now proceeds. On
        // an ordinary resume the flag is false, so it is only re-armed.
        if (canJumpImmediately) {
            jump();
        }
        canJumpImmediately = true;
    }

    private void jump() {
        // When the activity is not in the foreground, the first call only records that a jump is
        // due, and onResume repeats it.
        if (!canJumpImmediately) {
            canJumpImmediately = true;
            return;
        }
        // Navigation waits for the permission result. doTask() runs whether or not every
        // permission was granted; isAllGet is stored but does not change the route.
        permissionUtils = new PermissionUtils(mActivity, new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionResult(boolean isAllGet, List<String> hasPermissionList, List<String> nonePermissionList) {
                RSplashActivity.this.isAllGet = isAllGet;
                try {
                    if (JiluSpUtils.getLoginUser() != null &&
                            JiluSpUtils.getLoginUser().getUserConfig() != null) {
                        if ("管理员".equals(JiluSpUtils.getLoginUser().getUserConfig().getRole())) {
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                doTask();
            }
        });
        permissionUtils.getPermissions(JiluSplashActivity.permissions);
    }

    private void doTask() {
        // A stored login is checked against the server with the user's id and a freshly generated
        // verify code; success opens the main screen, and a business failure or network error both
        // fall back to login.
        if (JiluSpUtils.isLogin()) {
            User loginUser = JiluSpUtils.getLoginUser();
            AutoLoginParam param = new AutoLoginParam();
            param.userId = loginUser.getId();
            param.ms = JiluBiz.generateVerifyCode();
            JiluBiz.autoLogin(mActivity, false, param, new BizListener<CommonResp<User>>() {
                @Override
                public void onBusinessSuccess(CommonResp<User> body) {
                    toMain();
                }

                @Override
                public void onBusinessFail(int code, String msg) {
                    super.onBusinessFail(code, msg);
                    toLogin();
                }

                @Override
                public void onNetException(Throwable e) {
                    super.onNetException(e);
                    toLogin();
                }
            });
        } else {
            // Users who are not logged in go to login after a 100 ms delay posted on the main
            // thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toLogin();
                }
            }, 100);
        }
    }

    private void toLogin() {
        JiluLoginActivity.start(mActivity);
        // finish() removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void toMain(){
        JiluMainActivity.start(mActivity);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
