/*
 * Holds userId, userConfigId, the shake, map, navi and traffic settings and five color Strings;
 * shakeSwitch is text, not a boolean.
 */
package com.norlevo.jilu.model;

public class UpdateUserConfigParam {

    public Long userId;
    public Long userConfigId;
    public String shakeSwitch;
    public Long shakeGroupId;
    public String mapType;
    public String naviType;
    public String trafficType;
    public String color1;
    public String color2;
    public String color3;
    public String color4;
    public String color5;
    public String mySign;

}
