/*
 * Plain data holder for the server's startup configuration; public fields are filled from the JSON
 * by matching names.
 */
package com.norlevo.jilu.biz;

import java.util.List;

/**
 * 服务器初始化配置 jilu_init_config.json
 */
public class JiluInitConfig {
    public String shareUrl;
    public String imgPrefix;
    public String splashAd;
    public String welfare;
    /**
     * Each OpenType pairs an integer key with a string value; the class has only a two-argument
     * constructor.
     */
    public List<OpenType> openTypeList;
    /**
     * findList holds the FindItem rows, each with its isShow flag, name, icon url and url.
     */
    public List<FindItem> findList;
    public String aboutUrl;
    public String helperUrl;
    public String adminUrl;
    public String adTask1Id;
    public String adTask2Id;
    public String adBanner203Id;

    public static class OpenType {
        public int key;
        public String value;

        public OpenType(int key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * 发现页的一行：url 为网页地址或页面类名
     */
    public static class FindItem {
        public boolean isShow;
        public String name;
        public String iconUrl;
        public String url;
    }
}
