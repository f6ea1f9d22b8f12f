/*
 * Unchecked exception that keeps the raw response text in body for replies that could not be
 * parsed.
 */
package com.belrovio.net.http;

/** http返回未http标准格式时，抛出异常定义
 */

public class CustomException extends RuntimeException {

    public String body;
    public CustomException(String body) {
        super("自定义异常："+body);
        this.body = body;
    }
}
