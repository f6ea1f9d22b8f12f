/*
 * RxJava subscriber that diverts HTTP 200 replies carrying a CommonResp with a non-success code to
 * onBusinessFail, before ProgressSubscriber sees them.
 */
package com.norlevo.jilu.base;

import android.content.Context;

import com.belrovio.net.subscribers.ProgressSubscriber;
import com.norlevo.jilu.model.CommonResp;

import retrofit2.Response;

/**
 * 应用的 RxJava 订阅：CommonResp.code 为 0 时业务成功，否则业务失败
 */
public abstract class MySubscriber<T> extends ProgressSubscriber<T> {

    public MySubscriber(Context context, boolean isShowLoading, boolean isCancelable, String hintMsg) {
        super(context, isShowLoading, isCancelable, hintMsg);
    }

    @Override
    public void onNext(Response<T> response) {
        T body = response.body();
        if (response.code() == 200 && body instanceof CommonResp
                && ((CommonResp<?>) body).code != CommonResp.CODE_COMMON_SUCCESS) {
            onBusinessFail(((CommonResp<?>) body).code, ((CommonResp<?>) body).msg);
            // Returns without calling super.onNext, so ProgressSubscriber's handling of successful
            // data is skipped for these replies.
            return;
        }
        super.onNext(response);
    }
}
