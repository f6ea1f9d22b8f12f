/*
 * Holds msgToId, msgStatus and the paging fields, each nullable, plus mySign.
 */
package com.norlevo.jilu.model;

public class GetListMsgParam {

    public Long msgToId;
    public Integer msgStatus;
    public Integer pageNum;
    public Integer pageSize;
    public String mySign;

}
