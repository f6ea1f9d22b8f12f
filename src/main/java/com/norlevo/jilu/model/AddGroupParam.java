/*
 * Public holder for a group's image, name, owning userId and mySign.
 */
package com.norlevo.jilu.model;

// 添加分组
public class AddGroupParam {

    public String image;
    public Long userId;
    public String name;
    public String mySign;

}
