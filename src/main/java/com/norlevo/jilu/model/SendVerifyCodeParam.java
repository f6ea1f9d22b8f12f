/*
 * Holds phone and verifyCodeType; verifyCodeType is a primitive int, so it defaults to 0.
 */
package com.norlevo.jilu.model;

public class SendVerifyCodeParam {

    public String phone;
    public int verifyCodeType;
    public String mySign;

}
