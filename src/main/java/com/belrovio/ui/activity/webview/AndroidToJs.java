/*
 * Bridge object whose @JavascriptInterface methods let page scripts show toasts, read typed values
 * from the sp_jilu preferences, launch native activities by class name and drive a
 * HybridWebviewActivity host. Actions on the host's title, on browser opening and on script
 * callbacks run only when the activity passed in is a HybridWebviewActivity, and do nothing
 * otherwise. The confirm/cancel dialog reports the user's choice back by evaluating nativeNotify
 * in the page. Launch and host-call exceptions are printed and swallowed, so the page receives no
 * error.
 */
package com.belrovio.ui.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.belrovio.ui.UiUtils;
import com.belrovio.ui.dialog.DialogUtils;

/**
 * 描述: 原生与js交互桥梁
 */

public class AndroidToJs {

    Activity mContext;
    /**
     * Used by startActNewTask, so that an activity can be started outside the host activity's
     * task.
     */
    Context APP_CONTEXT;
    SharedPreferences jiluSp;

    public AndroidToJs(Activity context) {
        this.mContext = context;
        // Private preference file read by the getJiluSp getters. They return an empty string,
        // false or 0 when a key is absent, and SharedPreferences throws ClassCastException for a
        // key stored under another type.
        jiluSp = mContext.getSharedPreferences("sp_jilu", Context.MODE_PRIVATE);
        this.APP_CONTEXT = context.getApplicationContext();
    }

    /****
     * 短暂显示Toast提示(来自android)
     */
    @JavascriptInterface
    public void showToastShort(String msg) {
        UiUtils.showToastShort(mContext, msg);
    }

    /****
     * 长时间显示Toast提示(来自android)
     */
    @JavascriptInterface
    public void showToastLong(String msg) {
        UiUtils.showToastLong(mContext, msg);
    }

    /**
     * 获取键值对 sp同步方式
     *
     * @param key 键
     */
    @JavascriptInterface
    public String getJiluSpString(String key) {
        return jiluSp.getString(key, "");
    }

    /**
     * 获取键值对 sp同步方式
     *
     * @param key 键
     */
    @JavascriptInterface
    public boolean getJiluSpBoolean(String key) {
        return jiluSp.getBoolean(key, false);
    }

    /**
     * 获取键值对 sp同步方式
     *
     * @param key 键
     */
    @JavascriptInterface
    public float getJiluSpFloat(String key) {
        return jiluSp.getFloat(key, 0);
    }

    /**
     * 获取键值对 sp同步方式
     *
     * @param key 键
     */
    @JavascriptInterface
    public int getJiluSpInt(String key) {
        return jiluSp.getInt(key, 0);
    }

    /**
     * 获取键值对 sp同步方式
     *
     * @param key 键
     */
    @JavascriptInterface
    public long getJiluSpLong(String key) {
        return jiluSp.getLong(key, 0);
    }

    /*******
     * 打开一个原生活动
     *
     * @param className 活动名
     */
    @JavascriptInterface
    public void startAct(String className) {
        try {
            // className must be a fully qualified class name; an unknown class or an activity that
            // cannot be started is caught and only logged.
            Intent intent = new Intent(mContext, Class.forName(className));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******
     * 打开一个原生活动并传入json参数
     *
     * @param className 活动名
     * @param jsonParam json参数
     */
    @JavascriptInterface
    public void startActJsonParam(String className, String jsonParam) {
        try {
            Intent intent = new Intent(mContext, Class.forName(className));
            // The JSON text is passed unparsed under the extra key jsonParam for the target
            // activity to read.
            intent.putExtra("jsonParam", jsonParam);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******
     * 在新的任务栈打开一个原生活动
     *
     * @param className 活动名
     */
    @JavascriptInterface
    public void startActNewTask(String className) {
        try {
            Intent intent = new Intent(APP_CONTEXT, Class.forName(className));
            // Starting an activity from an application context rather than an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            APP_CONTEXT.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********
     * 打开一个混合活动（跳转到另一个h5页面）
     *
     * @param title 标题名称
     * @param url   网页地址
     */
    @JavascriptInterface
    public void startActHybrid(String title, String url) {
        try {
            HybridWebviewActivity.Param param = new HybridWebviewActivity.Param();
            param.title = title;
            param.url = url;
            // Any exception from building or starting the hybrid page is logged and ignored.
            HybridWebviewActivity.start(mContext, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将当前活动结束
     */
    @JavascriptInterface
    public void finishAct() {
        mContext.finish();
    }

    /**
     * 使用手机浏览器打开网页
     */
    @JavascriptInterface
    public void openWebpageByBrowser(String url) {
        try{
            if(mContext instanceof HybridWebviewActivity){
                HybridWebviewActivity hwa= (HybridWebviewActivity) mContext;
                hwa.openWebpageByBrowser(mContext,url);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * js设置混合活动的标题栏
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        try{
            if(mContext instanceof HybridWebviewActivity){
                final HybridWebviewActivity hwa = (HybridWebviewActivity) mContext;
                // Bridge methods are invoked on a WebView background thread, so the title view is
                // changed on the UI thread.
                hwa.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hwa.mTvTitle.setText(title);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示确认/取消弹窗，结果通过nativeNotify回调给js
     * @param msg 显示内容
     */
    @JavascriptInterface
    public void showDialogConfirmCancel(String msg){
        // Each listener callback runs when the user chooses. It dismisses the dialog and, only for
        // a hybrid host, reports the outcome to the page.
        DialogUtils.showDialogConfirmCancel(mContext, msg, new DialogUtils.DialogListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                dialog.dismiss();
                if(mContext instanceof HybridWebviewActivity){
                    HybridWebviewActivity hwa = (HybridWebviewActivity) mContext;
                    // Builds nativeNotify('showDialogConfirmCancel','onConfirm'), so the page must
                    // define a global nativeNotify that takes the method name and the outcome. The
                    // empty ValueCallback ignores the script's return value.
                    hwa.doJsFun(String.format("nativeNotify('%s','%s')","showDialogConfirmCancel","onConfirm"),
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if(mContext instanceof HybridWebviewActivity){
                    HybridWebviewActivity hwa = (HybridWebviewActivity) mContext;
                    // Sends the same notification with onCancel as the outcome.
                    hwa.doJsFun(String.format("nativeNotify('%s','%s')","showDialogConfirmCancel","onCancel"),
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                }
            }
        });
    }

}
