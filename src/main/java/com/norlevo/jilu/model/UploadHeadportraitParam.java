/*
 * Holds only userId and mySign as public fields.
 */
package com.norlevo.jilu.model;

public class UploadHeadportraitParam {

    public Long userId;
    public String mySign;

}
