/*
 * Static helpers over the Weibo SDK. initSdk builds an AuthInfo from the key, redirect URL and
 * scope, registers it with a new IWBAPI and returns that API. The other methods take that IWBAPI
 * to authorize or share, and the two onActivityResult handlers pass the returned intent back to
 * it. Both share methods decode a local image file and send a WeiboMultiMessage, and the URL
 * variant also attaches a web page with a scaled thumbnail. APP_KEY, REDIRECT_URL and SCOPE are
 * mutable statics that are read at init time.
 */
package com.norlevo.third_weibosdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class WeiboSdkUtil {
    /**
     * initSdk replaces this value when given a non-null key, and the new value stays for every
     * later initSdk call.
     */
    public static String APP_KEY = "YOUR_WEIBO_APP_KEY";//替换为真实的mApp_Key
    public static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Passed to AuthInfo as the requested scope and stays null unless a caller assigns it.
     */
    public static String SCOPE = null;

    /**
     * onActivityResult 处理授权
     */
    public static void onActivityResultHandleAuth(int requestCode, int resultCode, @Nullable Intent data, IWBAPI mWBAPI) {
        // Does nothing when the API is null, so calling it before initSdk does not throw.
        if(mWBAPI != null){
            mWBAPI.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * onActivityResult 处理分享
     */
    public static void onActivityResultHandleShare(int requestCode, int resultCode, @Nullable Intent data, IWBAPI mWBAPI, WbShareCallback mIWBAPIListener) {
        // requestCode and resultCode are ignored; only the returned intent goes to doResultIntent,
        // which reports to the share callback.
        if(mWBAPI != null){
            mWBAPI.doResultIntent(data, mIWBAPIListener);
        }
    }

    /**
     * 初始化微博SDK
     */
    public static IWBAPI initSdk(Context context, String appKey){
        if(appKey != null){
            APP_KEY = appKey;
        }
        AuthInfo mAuthInfo = new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE);
        IWBAPI mWBAPI = WBAPIFactory.createWBAPI(context);
        mWBAPI.registerApp(context, mAuthInfo);
        return mWBAPI;
    }

    /**
     * 开始微博授权
     */
    public static void startAuth(Context context, IWBAPI mWBAPI, WbAuthListener mAuthListener){
        // The context argument is unused; mWBAPI must come from initSdk.
        mWBAPI.authorize(mAuthListener);
    }

    /**
     * 分享 图片文字URL
     */
    public static void doWeiboShareImageTextUrl(Context context, IWBAPI mWBAPI, String text, String description, String imageLocalUrl, String actionUrl, String defaultText) {
        WeiboMultiMessage message = new WeiboMultiMessage();

        WebpageObject mediaObject = new WebpageObject();
        // A new random id on each call gives each shared web page object its own identity.
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.title = text;
        mediaObject.description = description;
        Bitmap bitmap = BitmapFactory.decodeFile(imageLocalUrl, null);
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // The thumbnail is the local image scaled down to at most 150 px a side and re-encoded as
            // JPEG at quality 85, so it stays under the SDK's 32 KB thumbnail limit. If encoding
            // throws, thumbData stays unset and the share still goes ahead.
            float scale = Math.min(1f, 150f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // For a 600×400 image the scale is 150/600 = 0.25, giving a 150×100 thumbnail. A
            // 100×80 image keeps scale 1, so small images are never enlarged. An unreadable file
            // yields a null bitmap, which also ends in the catch.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            mediaObject.thumbData = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = defaultText;
        message.mediaObject = mediaObject;

        // 2. 初始化文本数据
        TextObject textObject = new TextObject();
        // The text body reuses description, while text becomes only the web page title.
        textObject.text = description;
        message.textObject = textObject;
        // 1. 初始化图片数据
        ImageObject imageObject = new ImageObject();
        // The full decoded bitmap is also attached as the image, apart from the shrunken
        // thumbnail.
        imageObject.setImageData(bitmap);
        message.imageObject = imageObject;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWBAPI.shareMessage(message, false);
    }

    /**
     * 分享 图片文字
     */
    public static void doWeiboShareImageText(Context context, IWBAPI mWBAPI, String text, String imageLocalUrl) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 2. 初始化文本数据
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMessage.textObject = textObject;
        // 1. 初始化图片数据
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeFile(imageLocalUrl, null);
        imageObject.setImageData(bitmap);
        weiboMessage.imageObject = imageObject;

        // 3. 发送请求消息到微博，唤起微博分享界面
        boolean selected = false;
        mWBAPI.shareMessage(weiboMessage, selected);
    }

}
