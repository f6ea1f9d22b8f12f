/*
 * Holds pointId, likeStatus and mySign as public fields, with both numbers nullable.
 */
package com.norlevo.jilu.model;

public class AddPointLikeNumParam {

    public Long pointId;
    public Integer likeStatus;
    public String mySign;

}
