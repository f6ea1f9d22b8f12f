/*
 * Holds a groupId and mySign; groupId defaults to null.
 */
package com.norlevo.jilu.model;

// 根据GroupId获取点列表
public class GetPointListByGroupIdParam {

    public Long groupId;
    public String mySign;

}
