/*
 * Lazily creates one CookiesManager from the first context passed in and returns that same
 * CookieJar to every later caller. Synchronization makes the creation happen only once, and the
 * context arguments of later calls are ignored.
 */
package com.belrovio.net.http;

import android.content.Context;

import com.belrovio.net.http.cookie.CookiesManager;

import okhttp3.CookieJar;

/** cookieJar统一实例，全局统一使用一个cookieJar单例构建网络组件
 * Api进行支持CookieJar是，先根据context获取cookieJar实例
 */

public class CookieJarUtil {
    private static CookieJar cookieJar = null;

    public synchronized static CookieJar getSingleCookieJar(Context context){
        if(null == cookieJar){
            cookieJar = new CookiesManager(context);
        }
        return cookieJar;
    }
}
