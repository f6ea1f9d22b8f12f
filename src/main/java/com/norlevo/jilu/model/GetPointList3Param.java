/*
 * Holds userId, a name String and mySign as public fields.
 */
package com.norlevo.jilu.model;

// 根据UserId和Name获取点列表
public class GetPointList3Param {

    public Long userId;
    public String name;
    public String mySign;

}
