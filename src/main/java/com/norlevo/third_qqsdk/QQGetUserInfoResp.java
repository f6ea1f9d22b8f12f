/*
 * Holds a QQ user-info reply whose fields sit under nameValuePairs, with ret and msg giving the
 * outcome.
 */
package com.norlevo.third_qqsdk;

public class QQGetUserInfoResp {

    public Detail nameValuePairs;
    public static class Detail{
        public int ret;//返回码
        public String msg;//返回信息
        public String gender;//获取用户性别
        public String year;
        public String nickname;//用户的昵称
        public String figureurl_qq_1;//QQ头像URL
        public String figureurl_qq_2;//QQ头像URL
    }
}
