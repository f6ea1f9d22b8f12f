/*
 * Logs a user in with a phone number and verification code, or with QQ or Weibo. One click
 * listener routes each button by view id. Each third-party path lazily creates its SDK handle,
 * starts authorization, and pulls an id from the result. It passes that id to thirdLogin. Phone
 * login and third-party login share loginListener, which opens the main screen and closes this
 * one. SDK results coming back through onActivityResult are forwarded to both SDK helpers.
 */
package com.norlevo.jilu.func.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.google.gson.Gson;
import com.norlevo.jilu.R;
import com.norlevo.jilu.app.JiluApp;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.main.JiluMainActivity;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.SendVerifyCodeParam;
import com.norlevo.jilu.model.ThirdLoginParam;
import com.norlevo.jilu.model.VerifyCodeLoginRegisterParam;
import com.norlevo.third_qqsdk.QQLoginResp;
import com.norlevo.third_qqsdk.QQSdkUtil;
import com.norlevo.third_weibosdk.WeiboLoginResp;
import com.norlevo.third_weibosdk.WeiboSdkUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 登录：手机号+验证码登录注册，QQ、微博登录
 */
public class JiluLoginActivity extends MyBaseActivity {
    /**
     * Each SDK handle stays null until its button is first tapped, then is reused for later
     * attempts.
     */
    EditText mEtPhone, mEtCode;
    Tencent mTencent;
    IWBAPI mWBAPI;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, JiluLoginActivity.class));
    }

    /**
     * 所有页面关闭后打开登录页
     */
    public static void startNewTask() {
        Intent intent = new Intent(JiluApp.APP_CONTEXT, JiluLoginActivity.class);
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity. CLEAR_TASK removes every activity already in the task, so back cannot return
        // to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        JiluApp.APP_CONTEXT.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonTitleView ctv = findView(R.id.ctv);
        ctv.showTitle("登录");
        mEtPhone = findView(R.id.et_phone);
        mEtCode = findView(R.id.et_code);
    }

    @Override
    protected void initEvent() {
        findView(R.id.tv_send_code).setOnClickListener(clickListener);
        findView(R.id.btn_login).setOnClickListener(clickListener);
        findView(R.id.tv_qq_login).setOnClickListener(clickListener);
        findView(R.id.tv_weibo_login).setOnClickListener(clickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            // The phone is read for every button, though only the send-code and login branches use
            // it.
            String phone = mEtPhone.getText().toString().trim();
            if (R.id.tv_send_code == vid) {
                if (RegUtils.isEmpty(phone)) {
                    UiUtils.showToastShort(mActivity, "请输入手机号");
                    return;
                }
                SendVerifyCodeParam param = new SendVerifyCodeParam();
                param.phone = phone;
                JiluBiz.sendVerifyCode(mActivity, true, param, new BizListener<CommonResp<String>>() {
                    @Override
                    public void onBusinessSuccess(CommonResp<String> body) {
                        UiUtils.showToastShort(mActivity, "验证码已发送");
                    }
                });
            } else if (R.id.btn_login == vid) {
                // Both fields are checked before the request: an empty phone stops with the phone
                // prompt first, then an empty code stops with the code prompt.
                String code = mEtCode.getText().toString().trim();
                if (RegUtils.isEmpty(phone)) {
                    UiUtils.showToastShort(mActivity, "请输入手机号");
                    return;
                }
                if (RegUtils.isEmpty(code)) {
                    UiUtils.showToastShort(mActivity, "请输入验证码");
                    return;
                }
                VerifyCodeLoginRegisterParam param = new VerifyCodeLoginRegisterParam();
                param.phone = phone;
                param.verifyCode = code;
                JiluBiz.verifyCodeLoginRegister(mActivity, true, param, loginListener);
            } else if (R.id.tv_qq_login == vid) {
                // The Tencent handle is created only once per activity. Its file provider
                // authority is derived from the package name.
                if (mTencent == null) {
                    mTencent = QQSdkUtil.initSdk(mActivity, JiluMainActivity.QQ_APP_ID, getPackageName() + ".fileprovider");
                }
                QQSdkUtil.qqLogin(mActivity, mTencent, qqLoginListener);
            } else if (R.id.tv_weibo_login == vid) {
                if (mWBAPI == null) {
                    mWBAPI = WeiboSdkUtil.initSdk(mActivity, null);
                }
                WeiboSdkUtil.startAuth(mActivity, mWBAPI, weiboAuthListener);
            }
        }
    };

    /**
     * On success this opens the main screen and finishes the login page, so back does not return
     * here.
     */
    BizListener<CommonResp<User>> loginListener = new BizListener<CommonResp<User>>() {
        @Override
        public void onBusinessSuccess(CommonResp<User> body) {
            JiluMainActivity.start(mActivity);
            finish();
        }
    };

    private void thirdLogin(String thirdId) {
        ThirdLoginParam param = new ThirdLoginParam();
        param.thirdId = thirdId;
        // The ms value comes from JiluBiz.generateVerifyCode and is sent along with the
        // third-party id.
        param.ms = JiluBiz.generateVerifyCode();
        JiluBiz.thirdLogin(mActivity, true, param, loginListener);
    }

    IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The SDK result is turned into JSON and parsed again so its fields land in
            // QQLoginResp. For example, {"nameValuePairs":{"openid":"x1"}} becomes
            // thirdLogin("x1").
            QQLoginResp resp = new Gson().fromJson(new Gson().toJson(o), QQLoginResp.class);
            // A missing response, a missing nameValuePairs or an empty openid all give the same
            // failure toast.
            if (resp != null && resp.nameValuePairs != null && RegUtils.isNoEmpty(resp.nameValuePairs.openid)) {
                thirdLogin(resp.nameValuePairs.openid);
            } else {
                UiUtils.showToastShort(mActivity, "QQ登录失败");
            }
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            UiUtils.showToastShort(mActivity, "QQ登录失败");
        }

        @Override
        public void onCancel() {
        }
    };

    WbAuthListener weiboAuthListener = new WbAuthListener() {
        @Override
        public void onComplete(Oauth2AccessToken token) {
            // The token is mapped the same way, by JSON round trip, and its mUid field becomes the
            // third-party id.
            WeiboLoginResp resp = new Gson().fromJson(new Gson().toJson(token), WeiboLoginResp.class);
            if (resp != null && RegUtils.isNoEmpty(resp.mUid)) {
                thirdLogin(resp.mUid);
            } else {
                UiUtils.showToastShort(mActivity, "微博登录失败");
            }
        }

        @Override
        public void onError(UiError uiError) {
            UiUtils.showToastShort(mActivity, "微博登录失败");
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is offered to both the QQ and the Weibo handler. mWBAPI is still null here
        // if Weibo login was never tapped.
        QQSdkUtil.onActivityResultHandleLogin(requestCode, resultCode, data, qqLoginListener);
        WeiboSdkUtil.onActivityResultHandleAuth(requestCode, resultCode, data, mWBAPI);
    }
}
