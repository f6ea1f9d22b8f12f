/*
 * Public holder for feedback fields; the boxed userId and type default to null.
 */
package com.norlevo.jilu.model;

public class AddFeedbackParam {

    public Long userId;
    public String content;
    public String image;
    public Integer type;
    public String contact;
    public String mySign;

}
