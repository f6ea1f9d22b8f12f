/*
 * Holds one pointId with mySign as public fields, with no logic.
 */
package com.norlevo.jilu.model;

public class DeletePointParam {

    public Long pointId;
    public String mySign;

}
