/*
 * Handler on the main looper that shows a progress dialog for message 1 and dismisses it for
 * message 2, so both can be sent from any thread. The dialog is built on the first show and
 * dropped on dismiss, and a cancelable dialog reports the user's cancel to the listener.
 */
package com.belrovio.net.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 进度弹窗：消息 1 显示，消息 2 关闭；用户取消时回调 onCancelProgress
 */
public class ProgressDialogHandler extends Handler {
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    /**
     * Null whenever no dialog is showing or it has been dismissed; the next show builds a fresh
     * one.
     */
    private ProgressDialog pd;
    private final Context context;
    private final boolean cancelable;
    private final ProgressCancelListener mProgressCancelListener;
    private final String hintMsg;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener,
                                 boolean cancelable, String hintMsg) {
        super(Looper.getMainLooper());
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
        this.hintMsg = hintMsg;
    }

    private void initProgressDialog() {
        if (pd == null) {
            pd = new ProgressDialog(context);
            pd.setMessage(hintMsg);
            pd.setCancelable(cancelable);
            // Touches outside never cancel; when cancelable, only the back key does.
            pd.setCanceledOnTouchOutside(false);
            // The cancel listener is attached only for cancelable dialogs, so onCancelProgress is
            // never called otherwise.
            if (cancelable) {
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mProgressCancelListener.onCancelProgress();
                    }
                });
            }
        }
        // A repeated show message while the dialog is up does nothing.
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            // Setting pd to null afterwards means a later show builds a new dialog with the same
            // message and settings.
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }
}
