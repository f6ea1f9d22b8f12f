/*
 * Public holder with the add-point fields plus pointId, orderVal and deleteImageList; every field
 * is a reference type, so any value not supplied reads as null, and imageList and deleteImageList
 * are single Strings, not lists.
 */
package com.norlevo.jilu.model;

public class UpdatePointParam {

    public Long pointId;
    public Long groupId;
    public String name;
    public String nameColor;
    public String remark;
    public String remarkColor;
    public Double longitude;
    public Double latitude;
    public String bgColor;
    public String imageList;
    public String deleteImageList;
    public Integer isOften;
    public String timeColor;
    public String cityColor;
    public Integer openStatus;
    public Integer openType;
    public Integer likeNum;
    public Long orderVal;
    public String address;
    public String coverImage;
    public String province;
    public String city;
    public String district;
    public String street;
    public String adcode;
    public Long userId;
    public String mySign;

}
