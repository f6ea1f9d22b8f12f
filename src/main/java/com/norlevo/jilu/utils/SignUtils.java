/*
 * Builds a request signature. The object is turned into a Gson JSON tree and its mySign field is
 * dropped. The remaining fields are joined as key=value& in key order, "key=" plus SIGN_SECRET is
 * appended, and the MD5 of that text is returned as lowercase hex.
 */
package com.norlevo.jilu.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名：参数按字段名排序拼接，再加密钥取 md5
 */
public class SignUtils {
    /**
     * Must be set before generateSign runs; it is appended as text.
     */
    public static String SIGN_SECRET;

    public static String generateSign(Object param) {
        JsonObject json = new Gson().toJsonTree(param).getAsJsonObject();
        json.remove("mySign");
        Map<String, JsonElement> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            sorted.put(e.getKey(), e.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : sorted.entrySet()) {
            JsonElement v = e.getValue();
            // For {b:2, a:"x"} this builds "a=x&b=2&". Primitives appear without JSON quotes,
            // while nested objects and arrays appear as JSON text.
            sb.append(e.getKey()).append('=').append(v.isJsonPrimitive() ? v.getAsString() : v.toString()).append('&');
        }
        sb.append("key=").append(SIGN_SECRET);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, so the 128-bit digest always prints as 32 hex digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
