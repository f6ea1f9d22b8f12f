/*
 * Holds the two ids and shareType with mySign; the numbers default to null.
 */
package com.norlevo.jilu.model;

public class ShareAddExpParam {

    public Long userId; // 用户Id
    public Long userLevelId; // 用户等级Id
    public Integer shareType; // 分享类型
    public String mySign;

}
