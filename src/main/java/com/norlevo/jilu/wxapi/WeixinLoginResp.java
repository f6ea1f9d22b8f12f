/*
 * Holds the user fields returned by a Weixin login as plain strings.
 */
package com.norlevo.jilu.wxapi;

public class WeixinLoginResp {
    //返回字段：
    public String openId;
    public String nickname;
    public String headportrait;     //头像
    public String sex;
}
