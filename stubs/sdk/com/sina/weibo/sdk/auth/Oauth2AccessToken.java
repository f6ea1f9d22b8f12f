// Stand-in for the Weibo SDK's Oauth2AccessToken (field names as the app's Gson copy reads them).
package com.sina.weibo.sdk.auth;

/**
 * Has no getters, unlike the real token.
 */
public class Oauth2AccessToken {
    private final String mUid;
    private final String mAccessToken;
    private final String mScreenName;
    private final String mRefreshToken;
    private final long mExpiresTime;

    public Oauth2AccessToken(String uid, String accessToken, String screenName, String refreshToken, long expiresTime) {
        mUid = uid;
        mAccessToken = accessToken;
        mScreenName = screenName;
        mRefreshToken = refreshToken;
        mExpiresTime = expiresTime;
    }
}
