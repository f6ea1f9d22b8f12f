/*
 * Holds city, openType, orderType, pageNum and pageSize, all nullable, plus mySign.
 */
package com.norlevo.jilu.model;

// 获取公开列表
public class GetPointListForOpenParam {

    public String city;
    public Integer openType;
    public Integer orderType;
    public Integer pageNum;
    public Integer pageSize;
    public String mySign;

}
