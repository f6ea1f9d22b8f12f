/*
 * Thin static wrappers over the Tencent QQ SDK. initSdk creates the Tencent instance that the
 * login, logout, user-info and share calls take, and those calls start SDK flows that report to an
 * IUiListener. The host activity's onActivityResult must pass its results to the matching handler
 * so the SDK can deliver the outcome. getUserInfo needs the token, expiry and openid from a login
 * reply such as QQLoginResp. No state is kept here; the caller owns the Tencent object.
 */
package com.norlevo.third_qqsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QQSdkUtil {

    /**
     * Passes the result to the SDK only for two fixed request codes and ignores all others, so one
     * onActivityResult can call all three handlers in turn without one taking another's result.
     */
    public static void onActivityResultHandleLogin(int requestCode, int resultCode, @Nullable Intent data, IUiListener listener){
        if(requestCode == 11101 || requestCode == 10102){
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    public static void onActivityResultHandleShareQzone(int requestCode, int resultCode, @Nullable Intent data, IUiListener listener){
        if(requestCode == 10104){
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    public static void onActivityResultHandleShareQQ(int requestCode, int resultCode, @Nullable Intent data, IUiListener listener){
        if(requestCode == 10103){
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    public static Tencent initSdk(Context context, String appId, String authorities){
        return Tencent.createInstance(appId, context,authorities);
    }

    public static void qqLogin(Activity context, Tencent tencent, IUiListener loginlistener){
        String scope = "get_simple_userinfo";
        tencent.login(context, scope, loginlistener);
    }

    public static void qqLogout(Context context, Tencent tencent){
        tencent.logout(context);
    }

    public static void qqReLogin(Activity context, Tencent tencent, IUiListener loginlistener){
        // Logout errors are printed and swallowed so a fresh login still starts even if the old
        // session can't be cleared.
        try {
            qqLogout(context, tencent);
        }catch (Exception e){
            e.printStackTrace();
        }
        qqLogin(context, tencent, loginlistener);
    }

    public static void getUserInfo(Context context, Tencent tencent, String expires_in, String access_token, String openid, IUiListener listener) {
        // The token and openid must be set on the Tencent object before UserInfo is built, because
        // UserInfo is created from its current QQToken.
        tencent.setAccessToken(access_token, expires_in);
        tencent.setOpenId(openid);
        UserInfo info = new UserInfo(context, tencent.getQQToken());
        info.getUserInfo(listener);
    }

    public static void shareToQzoneImageText(Activity context, Tencent tencent, String title, String summary, String targetUrl, String imageUrl, IUiListener listener){
        Bundle params = new Bundle();
        params.putString("req_type", "1");
        params.putString("title", title);// 标题
        params.putString("summary", summary);// 摘要
        params.putString("targetUrl", targetUrl);// 内容地址
        // Qzone takes the image as a one-item string list, while shareToQQImageText passes a
        // single string and sets req_type as an int.
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add(imageUrl);
        params.putStringArrayList("imageUrl", imgs);
        tencent.shareToQzone(context, params, listener);
    }

    public static void shareToQQImageText(Activity context, Tencent tencent, String title, String summary, String targetUrl, String imageUrl, String appName, IUiListener listener){
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", appName);
        tencent.shareToQQ(context, params, listener);
    }

    public static void shareToQQImage(Activity context, Tencent tencent, String imageLocalUrl, String appName, IUiListener listener){
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", imageLocalUrl);
        params.putString("appName", appName);
        params.putInt("req_type", 5);
        tencent.shareToQQ(context, params, listener);
    }
}
