/*
 * Holds userId and profile fields; age is a nullable Integer, and birthday is a plain String.
 */
package com.norlevo.jilu.model;

public class UpdateUserParam {

    public Long userId;
    public String nickname;
    public String headPortrait;
    public String sex;
    public Integer age;
    public String birthday;
    public String deviceInfo;
    public String mySign;

}
