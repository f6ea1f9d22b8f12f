/*
 * Holds userId, isOften and mySign; both numbers are nullable boxed types.
 */
package com.norlevo.jilu.model;

// 根据UserId,IsOften获取点列表
public class GetPointListByUserIdAndIsOftenParam {

    public Long userId;
    // 是否常用
    public Integer isOften;
    public String mySign;

}
