/*
 * Plain holder of a user id, a point id and mySign, all as public fields.
 */
package com.norlevo.jilu.model;

// 收藏点
public class AddCollectParam {

    public Long userId;
    public Long pointId;
    public String mySign;

}
