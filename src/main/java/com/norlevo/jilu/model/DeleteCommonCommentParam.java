/*
 * Holds one id and mySign; the id is a nullable Long.
 */
package com.norlevo.jilu.model;

public class DeleteCommonCommentParam {

    public Long id;
    public String mySign;

}
