/*
 * Holds pointId and mySign; pointId is null unless it is assigned.
 */
package com.norlevo.jilu.model;

// 获取点
public class GetPointParam {

    public Long pointId;
    public String mySign;

}
