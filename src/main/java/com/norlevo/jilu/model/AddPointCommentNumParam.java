/*
 * Holds only a pointId and mySign; pointId is null until it is set.
 */
package com.norlevo.jilu.model;

public class AddPointCommentNumParam {

    public Long pointId;
    public String mySign;

}
