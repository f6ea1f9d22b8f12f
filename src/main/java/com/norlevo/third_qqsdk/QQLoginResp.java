/*
 * Holds a QQ login reply under nameValuePairs: token, openid, expiry and the ret/msg result
 * fields, all strings except ret.
 */
package com.norlevo.third_qqsdk;

public class QQLoginResp {

    public Detail nameValuePairs;
    public static class Detail{
        public String access_token;//获取access_token
        public String openid;//获取openid
        public String pay_token;//支付用的到的参数
        public String expires_in;//剩余有效时间
        public String expires_time;
        public String msg;//对登录返回信息的描述
        public int ret;//返回码
        public String code;
    }
}
