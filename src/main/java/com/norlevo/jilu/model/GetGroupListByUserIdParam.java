/*
 * Holds a userId and mySign; userId is a nullable Long.
 */
package com.norlevo.jilu.model;

// 根据UserId获取分组列表
public class GetGroupListByUserIdParam {

    public Long userId;
    public String mySign;

}
