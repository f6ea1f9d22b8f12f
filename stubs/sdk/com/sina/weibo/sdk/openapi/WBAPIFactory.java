// Stand-in for the Weibo SDK's WBAPIFactory: sign-in with an identity made from the device, share through a stand-in screen.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.share.ShareResultActivity;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.UUID;

import stubs.sdk.DeviceIdentity;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context c, AuthInfo authInfo) {
            }

            @Override
            public void authorize(final WbAuthListener listener) {
                // No Weibo sign-in takes place, unlike the SDK, which asks the user through Weibo:
                // the uid comes from a name-based UUID of the device id, so it repeats on one
                // device, while the token is random and lasts 30 days.
                UUID u = UUID.nameUUIDFromBytes(("wb-uid:" + DeviceIdentity.deviceId(context)).getBytes());
                String uid = String.valueOf(Math.abs(u.getMostSignificantBits() % 10000000000L));
                String token = UUID.randomUUID().toString().replace("-", "");
                final Oauth2AccessToken t = new Oauth2AccessToken(uid, token, "用户" + uid.substring(Math.max(0, uid.length() - 4)),
                        UUID.randomUUID().toString().replace("-", ""), System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(t);
                    }
                });
            }

            /** The authorize listener has the answer already; nothing comes back here. */
            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
                ((Activity) context).startActivityForResult(new Intent(context, ShareResultActivity.class), 10001);
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                if (callback == null) {
                    return;
                }
                if (data != null && data.getBooleanExtra(ShareResultActivity.EXTRA_SHARED, false)) {
                    callback.onComplete();
                } else {
                    callback.onCancel();
                }
            }
        };
    }
}
