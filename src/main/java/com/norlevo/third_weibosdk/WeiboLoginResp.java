/*
 * Holds Weibo login fields as strings, including tokens and expiry time.
 */
package com.norlevo.third_weibosdk;

public class WeiboLoginResp {

    public String mUid;
    public String mAccessToken;
    public String mScreenName;
    public String mRefreshToken;
    public String mExpiresTime;		//过期时间

}
