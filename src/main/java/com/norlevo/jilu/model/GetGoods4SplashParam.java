/*
 * Holds only the ms String and mySign; neither value is parsed here.
 */
package com.norlevo.jilu.model;

public class GetGoods4SplashParam {

    public String ms; // 毫秒时间戳
    public String mySign;

}
