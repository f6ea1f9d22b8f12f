/*
 * Holds one msgId with mySign; msgId stays null unless it is assigned.
 */
package com.norlevo.jilu.model;

public class DeleteMsgParam {

    public Long msgId;
    public String mySign;

}
