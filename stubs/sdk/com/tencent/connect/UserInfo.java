// Stand-in for the QQ open SDK's UserInfo: answers with a nickname made from the signed-in open id.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Nothing is fetched, unlike the SDK: the answer holds only ret, msg and a nickname from the
     * open id's last four characters.
     */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject o = new JSONObject();
        try {
            o.put("ret", 0);
            o.put("msg", "");
            String id = token.getOpenId();
            o.put("nickname", "用户" + (id == null ? "" : id.substring(Math.max(0, id.length() - 4))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(o);
            }
        });
    }
}
