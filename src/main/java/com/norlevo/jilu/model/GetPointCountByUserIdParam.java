/*
 * Holds userId and mySign; userId is a nullable Long.
 */
package com.norlevo.jilu.model;

// 根据UserId获取点总数
public class GetPointCountByUserIdParam {

    public Long userId;
    public String mySign;

}
