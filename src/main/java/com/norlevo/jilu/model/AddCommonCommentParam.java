/*
 * Holds a comment's content and contentColor, likeNum, elementId, parentId and mySign, plus
 * matching from and to fields (id, nickname, sex, age, headportrait, birthday); every field is
 * public, and boxed numbers stay null unless set.
 */
package com.norlevo.jilu.model;

// 添加公共评论
public class AddCommonCommentParam {

    public String content;
    public String contentColor;
    public Integer likeNum;
    public String elementId;
    public Long parentId;
    public Long fromId;
    public String fromNickname;
    public String fromSex;
    public Integer fromAge;
    public String fromHeadportrait;
    public String fromBirthday;
    public Long toId;
    public String toNickname;
    public String toSex;
    public Integer toAge;
    public String toHeadportrait;
    public String toBirthday;
    public String mySign;

}
