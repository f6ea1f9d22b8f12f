/*
 * Holds userId, ms as a String, and addPointNum; the numbers default to null.
 */
package com.norlevo.jilu.model;

public class AddMaxPointNumParam {

    public Long userId;
    public String ms; // 毫秒时间戳
    public Integer addPointNum;
    public String mySign;

}
