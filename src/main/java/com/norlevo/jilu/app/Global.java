package com.norlevo.jilu.app;

/**
 * BASE_URL stays null until JiluApp.onCreate sets it.
 */
public class Global {
    /**
     * 服务器地址（以 / 结尾），JiluApp 启动时取自 R.string.base_url
     */
    public static String BASE_URL;
}
