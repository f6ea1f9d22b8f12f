/*
 * Holds a String key k plus mySign, and no other fields.
 */
package com.norlevo.jilu.model;

public class GetConfigByKParam {

    public String k;
    public String mySign;

}
