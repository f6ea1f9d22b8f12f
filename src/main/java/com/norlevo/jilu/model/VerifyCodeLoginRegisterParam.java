/*
 * Holds phone, verifyCode and mySign, all as Strings.
 */
package com.norlevo.jilu.model;

public class VerifyCodeLoginRegisterParam {

    public String phone;
    public String verifyCode;
    public String mySign;

}
