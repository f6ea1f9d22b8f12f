/*
 * Public fields for the result code and message carried by a response.
 */
package com.belrovio.net.http;

/**
 * 通用返回结构：code==0 为业务成功
 */
public class BaseResp {
    public int code;
    public String msg;
}
