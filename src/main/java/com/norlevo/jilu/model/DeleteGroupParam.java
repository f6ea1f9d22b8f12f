/*
 * Holds userId and groupId together with mySign, both as nullable Longs.
 */
package com.norlevo.jilu.model;

// 删除分组
public class DeleteGroupParam {

    public Long userId;
    public Long groupId;
    public String mySign;

}
