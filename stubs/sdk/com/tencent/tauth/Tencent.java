// Stand-in for the QQ open SDK's Tencent: sign-in with an identity made from the device, and share, answered through the listeners.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import stubs.sdk.DeviceIdentity;

public class Tencent {
    private final Context context;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(context);
    }

    /** Results reach the listeners directly here, so nothing comes back through onActivityResult. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    /**
     * Opens no QQ screen, unlike the SDK: the openid is a hash of the device id, so it repeats on
     * each login on one device, while the token changes each time and expires in 90 days (7776000
     * s).
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        String device = DeviceIdentity.deviceId(context);
        openId = hex("qq-open:" + device);
        accessToken = hex("qq-token:" + device + System.currentTimeMillis());
        expiresIn = "7776000";
        JSONObject o = new JSONObject();
        try {
            o.put("ret", 0);
            o.put("msg", "");
            o.put("openid", openId);
            o.put("access_token", accessToken);
            o.put("pay_token", hex("qq-pay:" + accessToken));
            o.put("expires_in", expiresIn);
            o.put("expires_time", System.currentTimeMillis() + 7776000000L);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, o);
    }

    public void logout(Context context) {
        accessToken = null;
        expiresIn = null;
        openId = null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }

    /**
     * Shares nothing and always answers ret 0, unlike the SDK, which hands the content to QQ.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shared(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shared(listener);
    }

    private static void shared(IUiListener listener) {
        JSONObject o = new JSONObject();
        try {
            o.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, o);
    }

    private static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static String hex(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes()).toString().replace("-", "").toUpperCase();
    }
}
