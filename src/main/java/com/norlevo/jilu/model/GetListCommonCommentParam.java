/*
 * Holds an elementId String and mySign, and nothing else.
 */
package com.norlevo.jilu.model;

// 获取公共评论列表
public class GetListCommonCommentParam {

    public String elementId;
    public String mySign;

}
