/*
 * Holds a single collectId plus mySign; collectId is null if not given.
 */
package com.norlevo.jilu.model;

public class DeleteCollectParam {

    public Long collectId;
    public String mySign;

}
