package com.norlevo.jilu.model;

/**
 * Every field is a String, including the force update flag.
 */
public class ConfigVClientVersion {

    // 是否强制更新
    public String isForce;

    // 新版本名字
    public String newVersion;

    // 热更地址
    public String webpage;

    // app名字
    public String appName;

    // 应用地址
    public String appUrl;

    // 更新内容
    public String content;

}
