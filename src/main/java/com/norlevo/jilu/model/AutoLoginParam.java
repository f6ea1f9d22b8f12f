/*
 * Holds userId, ms as a String, and mySign, with no logic of its own.
 */
package com.norlevo.jilu.model;

public class AutoLoginParam {

    public Long userId;
    public String ms; // 毫秒时间戳
    public String mySign;

}
