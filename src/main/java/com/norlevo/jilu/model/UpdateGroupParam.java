/*
 * Holds groupId plus name, image and orderVal, all nullable, and mySign.
 */
package com.norlevo.jilu.model;

// 更新分组
public class UpdateGroupParam {

    public Long groupId;
    public String name;
    public String image;
    public Long orderVal;
    public String mySign;

}
