/*
 * Holds an id, likeStatus and mySign; both numbers are nullable.
 */
package com.norlevo.jilu.model;

public class LikeCommonCommentParam {

    public Long id;
    public Integer likeStatus;
    public String mySign;

}
