/*
 * Callback with one required success hook and optional failure and network-error hooks that do
 * nothing unless overridden.
 */
package com.belrovio.net.http;

/**
 * 业务回调
 */
public abstract class BizListener<T> {

    public abstract void onBusinessSuccess(T body);

    /**
     * Turns the int code into its decimal string and forwards it, so overriding the String form
     * covers both kinds of code.
     */
    public void onBusinessFail(int code, String msg) {
        onBusinessFail(String.valueOf(code), msg);
    }

    public void onBusinessFail(String code, String msg) {
    }

    public void onNetException(Throwable e) {
    }
}
