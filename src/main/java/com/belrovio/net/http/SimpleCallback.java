/*
 * Wraps a Retrofit Callback so one request can show a loading dialog, sort its result into
 * business success, business failure or network error, and be cancelled from that dialog.
 * fromCallEnqueue starts the call, keeps it in mCall and posts the show message. onResponse or
 * onFailure then routes the result and posts the dismiss message. Only the four-argument
 * constructor builds the dialog handler, and the handler is dropped after one dismissal, so each
 * instance serves one request with a dialog. Subclasses supply onBusinessSuccess and may override
 * the failure hooks.
 */
package com.belrovio.net.http;

import android.content.Context;
import android.widget.Toast;

import com.belrovio.net.progress.ProgressCancelListener;
import com.belrovio.net.progress.ProgressDialogHandler;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述: Callback
 */

public abstract class SimpleCallback<T> implements Callback<T>, ProgressCancelListener {
    private static final String TAG = SimpleCallback.class.getSimpleName();
    public Context context;
    /**
     * Set by fromCallEnqueue and read by doCancel, so cancelling before the call starts does
     * nothing.
     */
    public Call mCall;
    /**
     * 是否显示进度弹窗loading
     */
    public boolean isShowLoading;
    public ProgressDialogHandler mProgressDialogHandler;

    /**
     * 开始网络请求
     *
     * @param call 请求
     */
    public void fromCallEnqueue(Call<T> call) {
        call.enqueue(this);
        this.mCall = call;
        showProgressDialog();
    }

    public SimpleCallback() {
    }

    /**
     * isCancelable and hintMsg go only to the dialog handler, which gets this instance as its
     * cancel listener; the no-argument constructor leaves the handler null, so show and dismiss do
     * nothing.
     */
    public SimpleCallback(Context context, boolean isShowLoading, boolean isCancelable, String hintMsg) {
        this.context = context;
        this.isShowLoading = isShowLoading;
        mProgressDialogHandler = new ProgressDialogHandler(context, this, isCancelable, hintMsg);
    }

    /**
     * 显示Loading
     */
    public void showProgressDialog() {
        if (isShowLoading && mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    /**
     * 隐藏Loading
     */
    public void dismissProgressDialog() {
        // Setting the handler to null turns a second dismissal into a no-op and also stops any
        // later show on this instance.
        if (isShowLoading && mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            mProgressDialogHandler = null;
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Only status 200 counts as success; a 201 or 204 reply falls to the toast branch, for
        // example showing code=204.
        if (response.code() == 200) {
            T body = response.body();
            // A null body fails the instanceof check and reaches onBusinessSuccess as null. For a
            // BaseResp, code 0 means success, and any other code is passed with its msg to
            // onBusinessFail.
            if (body instanceof BaseResp) {
                BaseResp baseResp = (BaseResp) body;
                if (baseResp.code == 0) {
                    //请求成功，所有结果处理
                    onBusinessSuccess(body);
                } else {
                    onBusinessFail(baseResp.code, baseResp.msg);
                }
            } else {
                //请求成功，所有结果处理
                onBusinessSuccess(body);
            }
        } else {
            Toast.makeText(context, "网络请求失败，http状态码code=" + response.code(), Toast.LENGTH_LONG).show();
        }
        dismissProgressDialog();
    }

    /**
     * 请求中断,网络失败，接口错误等异常统一处理
     */
    @Override
    public void onFailure(Call<T> call, Throwable e) {
        // A CustomException's message is shown and its raw error body is then passed to
        // onHandleError. Timeouts and refused connections share onNetException, anything else is
        // shown with an error: prefix, and every branch ends with the dismissal below.
        if (e instanceof CustomException) {
            CustomException ce = (CustomException) e;
            String body = ce.body;
            Toast.makeText(context, ce.getMessage(), Toast.LENGTH_LONG).show();
            onHandleError(body);
        } else if (e instanceof SocketTimeoutException) {
            onNetException(e);
        } else if (e instanceof ConnectException) {
            onNetException(e);
        } else {
            Toast.makeText(context, "error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dismissProgressDialog();
    }

    /**
     * 处理错误
     */
    public void onHandleError(String errorBody) {

    }

    /**
     * @param e 该异常需要对应检查手机网络状态
     */
    public void onNetException(Throwable e) {
        Toast.makeText(context, "网络中断，请检查您的网络状态", Toast.LENGTH_SHORT).show();
    }

    /**
     * 业务请求成功，但返回状态为失败
     *
     * @param code 业务code状态
     * @param msg  业务返回的消息，一般显示弹窗中
     */
    public void onBusinessFail(final int code, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求成功，所有结果处理
     *
     * @param response 结果
     */
    public abstract void onBusinessSuccess(T response);

    /**
     * 监听进度框取消
     */
    @Override
    public void onCancelProgress() {
        doCancel();
    }

    /**
     * 接口取消
     */
    public void doCancel() {
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
    }
}
