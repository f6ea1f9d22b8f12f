/*
 * Serializable holder of the server's version info, so it can travel in an intent or bundle;
 * isForce is kept as a string, not a boolean.
 */
package com.norlevo.jilu.biz;

import java.io.Serializable;

/**
 * 服务器版本配置 jilu_version_config.json
 */
public class JiluVersionConfig implements Serializable {
    public String newVersion;
    public String content;
    public String isForce;
    public String webpage1;
    public String webpage2;
    public String appUrl;
    public String appName;
}
