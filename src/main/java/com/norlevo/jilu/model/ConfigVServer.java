/*
 * Holds two String settings; nothing here parses them into booleans.
 */
package com.norlevo.jilu.model;

public class ConfigVServer {

    // 隐藏sign
    public String hideSign;

    // api日志开关
    public String apiLogSwitch;

}
