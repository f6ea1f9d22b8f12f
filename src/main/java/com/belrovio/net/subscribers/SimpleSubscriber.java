/*
 * RxJava Observer that hands each emitted value straight to onBusinessSuccess, with no status or
 * BaseResp check. It shows the loading dialog on subscribe when isShowLoading is set and dismisses
 * it on completion or error. Cancelling the dialog disposes the stored subscription. The dialog
 * handler is dropped after the first dismissal.
 */
package com.belrovio.net.subscribers;

import android.content.Context;
import android.widget.Toast;

import com.belrovio.net.http.CustomException;
import com.belrovio.net.progress.ProgressCancelListener;
import com.belrovio.net.progress.ProgressDialogHandler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * 描述: 直接回调结果的订阅
 */

public abstract class SimpleSubscriber<T> implements Observer<T>, ProgressCancelListener {

    private static final String TAG = SimpleSubscriber.class.getSimpleName();
    private Context context;
    /**
     * 是否显示进度弹窗loading
     */
    private boolean isShowLoading;
    private ProgressDialogHandler mProgressDialogHandler;
    /**
     * Set in onSubscribe and disposed by onCancelProgress, which assumes subscription has already
     * happened.
     */
    private Disposable d;

    public SimpleSubscriber(Context context, boolean isShowLoading, boolean isCancelable, String hintMsg) {
        this.context = context;
        this.isShowLoading = isShowLoading;
        mProgressDialogHandler = new ProgressDialogHandler(context, this, isCancelable, hintMsg);
    }

    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            mProgressDialogHandler = null;
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.d = d;
        if (isShowLoading) {
            showProgressDialog();
        }
    }

    @Override
    public void onNext(T response) {
        // Every emitted value, including each item of a multi-item stream, reaches
        // onBusinessSuccess; the dialog stays until onComplete.
        onBusinessSuccess(response);
    }

    @Override
    public void onComplete() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        // A CustomException shows its message and then passes its body to onHandleError.
        // SocketTimeoutException and ConnectException go to onNetException, other errors show
        // their message with an error: prefix, and all paths then dismiss.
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
    protected void onHandleError(String errorBody) {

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
    public void onBusinessFail(String code, String msg) {
        // Shows only msg, in a short toast.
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
        // No dismiss message is sent here, because after disposal RxJava delivers neither
        // onComplete nor onError.
        if (!this.d.isDisposed()) {
            this.d.dispose();
        }
    }
}
