/*
 * Holds userId, pointId and the paging numbers pageNum and pageSize, all nullable.
 */
package com.norlevo.jilu.model;

// 获取收藏列表
public class GetListCollectParam {

    public Long userId;
    public Integer pageNum;
    public Integer pageSize;
    public Long pointId;
    public String mySign;

}
