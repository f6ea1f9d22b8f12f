/*
 * Holds msgToId and mySign; msgToId is a nullable Long.
 */
package com.norlevo.jilu.model;

public class DeleteMsgListParam {

    public Long msgToId;
    public String mySign;

}
