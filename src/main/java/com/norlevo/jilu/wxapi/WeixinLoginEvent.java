/*
 * Wraps a WeixinLoginResp so a login result travels as one event object.
 */
package com.norlevo.jilu.wxapi;

public class WeixinLoginEvent {
    public WeixinLoginResp resp;

    public WeixinLoginEvent(WeixinLoginResp resp) {
        this.resp = resp;
    }
}
