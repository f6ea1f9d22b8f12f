/*
 * Holds elementId and mySign like the single-field version, and adds a nullable Long parentId.
 */
package com.norlevo.jilu.model;

// 获取公共评论列表
public class GetListCommonCommentParam2 {

    public Long parentId;
    public String elementId;
    public String mySign;

}
