/*
 * Retrofit converter that reads the whole response as text and returns it unchanged when the
 * target type is String. For any other type it parses the text with Gson and turns any parse
 * failure into a CustomException carrying that text.
 */
package com.belrovio.net.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/** 自定义处理返回值
 */

class CustomResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    Type type;
    Gson gson;

    public CustomResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so the text is read once and reused below.
        String response = value.string();
        Object result = response;
        // This is an identity check, so only exactly String.class skips parsing; a target such as
        // CharSequence or Object still goes through Gson.
        if(type != String.class){
            try {
                //解析数据失败可能不是json数据，直接抛出异常
                result = gson.fromJson(response,type);
            } catch (Exception e) {
                e.printStackTrace();
                throw new CustomException(response);
            }
        }
        return (T)result;
    }

}
