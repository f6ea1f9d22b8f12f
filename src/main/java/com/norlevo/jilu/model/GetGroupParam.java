/*
 * Holds a groupId and mySign; groupId is a nullable Long.
 */
package com.norlevo.jilu.model;

// 获取分组
public class GetGroupParam {

    public Long groupId;
    public String mySign;

}
