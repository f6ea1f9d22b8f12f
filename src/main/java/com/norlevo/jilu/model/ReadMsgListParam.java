/*
 * Holds msgToId and mySign; the id is a nullable Long.
 */
package com.norlevo.jilu.model;

public class ReadMsgListParam {

    public Long msgToId;
    public String mySign;

}
