/*
 * Public holder for a point: images, owner and group ids, name and remark with their colors,
 * Double coordinates, address parts down to adcode, flags such as isOften and openStatus, likeNum
 * and mySign; any number not set stays null.
 */
package com.norlevo.jilu.model;

// 添加点
public class AddPointParam {

    public String imageList;
    public String coverImage;
    public Long userId;
    public Long groupId;
    public String name;
    public String nameColor;
    public String remark;
    public String remarkColor;
    public Double longitude;
    public Double latitude;
    public String address;
    public String bgColor;
    public Integer isOften;
    public String timeColor;
    public String cityColor;
    public Integer openStatus;
    public Integer openType;
    public Integer likeNum;
    public String province;
    public String city;
    public String district;
    public String street;
    public String adcode;
    public String mySign;

}
