/*
 * Holds thirdId, a ms String and mySign, with no logic of its own.
 */
package com.norlevo.jilu.model;

public class ThirdLoginParam {

    public String thirdId;
    public String ms; // 毫秒时间戳
    public String mySign;

}
