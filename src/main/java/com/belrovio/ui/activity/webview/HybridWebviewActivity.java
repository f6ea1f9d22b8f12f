/*
 * Shows one web page in a full-screen activity, set up by a Param (url and title) passed as a JSON
 * string in the launching intent. initView parses that JSON, shows a toast and finishes if parsing
 * fails, then sets up the title bar and runs initWebview before loading the URL. The page's origin
 * decides the rest. Only a page with the same scheme, host and port as MyCfg2.BASE_URL gets the
 * AndroidToJs bridge, and such a page sends links to other servers to the external browser.
 * onResume copies the OkHttp client's cookies for the URL into the WebView, and onDestroy clears
 * cookies and cache before tearing the WebView down.
 */
package com.belrovio.ui.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovio.net.http.HttpMethodsRX;
import com.belrovio.net.http.MyCfg2;
import com.belrovio.ui.R;
import com.belrovio.ui.activity.SimpleActivity;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * webview常用方法
 */

public class HybridWebviewActivity extends SimpleActivity {

    /**
     * Set in initView and used by onDestroy to clear cookies.
     */
    Context APP_CONTEXT = null;
    /**
     * Name under which AndroidToJs is exposed to page JavaScript; it is only registered for
     * app-server pages.
     */
    public static final String ANDROID_TO_JS_NAME = "nobj";
    public TextView mTvTitle;

    /**
     * Parsed from the intent extra in initView; stays null when the extra is missing, empty or not
     * valid JSON, and then the activity finishes.
     */
    Param param;
    public static final String PARAM_KEY = "param";
    /**
     * A title equal to this value hides the whole title bar instead of being shown.
     */
    public static final String TITLE_NO_TOP = "noTop";
    RelativeLayout mRlParent;
    ProgressBar mProgressbar;
    WebView webview;

    /**
     * Serializes param with Gson and delegates to the string overload, so both entry points put
     * the same kind of extra under PARAM_KEY.
     */
    public static void start(Activity context, Param param) {
        start(context, new Gson().toJson(param));
    }

    /**
     * The string must be JSON that Gson can map onto Param, because initView parses it back.
     */
    public static void start(Activity context, String paramJsonStr) {
        Intent intent = new Intent(context, HybridWebviewActivity.class);
        intent.putExtra(HybridWebviewActivity.PARAM_KEY, paramJsonStr);
        context.startActivity(intent);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commonui_act_hybrid_webview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        APP_CONTEXT = this.getApplicationContext();
        String paramJsonStr = getIntent().getStringExtra(PARAM_KEY);
        // Null and empty extras are skipped, and a parse failure is only logged, so both cases
        // leave param null for the check below.
        if (paramJsonStr != null && !"".equals(paramJsonStr)) {
            try {
                param = new Gson().fromJson(paramJsonStr, Param.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // finish is requested, but the method still returns normally; the views are not looked up
        // in this branch.
        if (param == null) {
            Toast.makeText(mActivity, "参数无效！", Toast.LENGTH_LONG).show();
            finish();
        } else {

            mTvTitle = findView(R.id.tv_title);
            mRlParent = findView(R.id.rl_parent);
            mProgressbar = findView(R.id.progressbar);
            webview = findView(R.id.webview);

            // For example, the title "noTop" is written to the title view and then its bar is
            // hidden.
            mTvTitle.setText(param.title);
            if (TITLE_NO_TOP.equals(param.title)) {
                findView(R.id.rl_title).setVisibility(View.GONE);
            } else {
                findView(R.id.rl_title).setVisibility(View.VISIBLE);
            }
            // If WebView setup throws, the error is logged and the page still loads with whatever
            // settings were applied before the failure.
            try {
                initWebview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webview.loadUrl(param.url);
        }
    }

    private void initWebview() {
        // Caching is turned off, so each load fetches from the network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //添加与js交互的接口（只给本应用服务器的网页）
        webview.getSettings().setJavaScriptEnabled(true);
        // The bridge is decided once from the starting URL; later navigation neither adds nor
        // removes it.
        if (isAppServerUrl(param.url)) {
            webview.addJavascriptInterface(new AndroidToJs(mActivity), ANDROID_TO_JS_NAME);
        }
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.setWebViewClient(new WebViewClient() {
            // When the start page is an app-server page, a link to any other origin is opened in
            // the external browser and blocked here by returning true; otherwise returning false
            // lets the WebView load it. Example: starting on the BASE_URL host and clicking a link
            // to another host opens the browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 有js接口的页面只打开本应用服务器的网页，其它网页交给浏览器
                if (isAppServerUrl(param.url) && !isAppServerUrl(url)) {
                    openWebpageByBrowser(mActivity, url);
                    return true;
                }
                return false;
            }
        });
        // onProgressChanged reports values from 0 to 100, which matches this maximum.
        mProgressbar.setMax(100);
        mProgressbar.setProgress(0);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so a new navigation
                // brings the bar back.
                if (newProgress == 100) {
                    mProgressbar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    mProgressbar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    mProgressbar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

            // Replaces the default JS alert with a dialog. The page's alert call stays blocked
            // until result.confirm runs from the button, and returning true tells the WebView the
            // alert is handled.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                b.setMessage(message);
                b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            result.confirm();
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The dialog cannot be cancelled, so the button is the only way out and the
                // JsResult is always confirmed.
                b.setCancelable(false);
                b.create().show();
                return true;
            }
        });

        //删除掉不安全的接口
        deleteInsecurityInterface();

        //禁止webview访问本地文件
        disableFileAccess();

        //禁止webview进行二次密码保存
        disableSavePassword();

        // Mixed-content mode exists only from API 21, so older versions skip this step.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);// https页面不加载http资源
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the left and right title-bar areas, which it tells apart by view id: left acts
     * like back, right opens a two-item menu.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            if (R.id.rl_left == vid) {
                onBackPressed();
            } else if (R.id.rl_right == vid) {
                String[] items = {"刷新", "在浏览器打开"};
                DialogUtils.showItemsDialog(mActivity, items, new DialogUtils.DialogItemsListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        // Position 0 reloads the current page; position 1 opens the starting
                        // param.url in the browser, not the page currently shown.
                        if (pos == 0) {
                            webview.reload();
                        } else if (pos == 1) {
                            openWebpageByBrowser(mActivity, param.url);
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void initEvent() {
        findView(R.id.rl_left).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_right).setOnClickListener(noDoubleClickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so cookies the OkHttp client gained in the meantime reach the
        // WebView before further loads; it reads param.url.
        syncCookiesFromOkhttp(param.url, HttpMethodsRX.okHttpClient.cookieJar());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back first steps through the WebView history; only when there is none does it fall
        // through to the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();//回退上一页面
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 执行js函数
     *
     * @param funName
     * @param valueCallback 方法执行结果的回调
     */
    public void doJsFun(final String funName, final ValueCallback<String> valueCallback) {
        // Posted to the WebView's thread. funName is a script expression such as "foo(1)" prefixed
        // with "javascript:", and valueCallback receives the result as a string.
        webview.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webview.evaluateJavascript("javascript:" + funName, valueCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gson target for the intent extra: url is loaded, and title is shown or, when it is "noTop",
     * hides the bar.
     */
    public static class Param {
        public String url;
        public String title;
    }

    /**
     * 删除不安全的js接口
     */
    public void deleteInsecurityInterface() {
        // Removes these three interface names from the WebView; a failure is logged and setup
        // continues.
        try {
            webview.removeJavascriptInterface("accessibility");
            webview.removeJavascriptInterface("accessibilityTraversal");
            webview.removeJavascriptInterface("searchBoxJavaBridge");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁止webview自动保存密码
     */
    public void disableSavePassword() {
        try {
            webview.getSettings().setSavePassword(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 彻底禁止webview自由访问本地文件
     */
    public void disableFileAccess() {
        try {
            // All three file-access switches are turned off, covering file loads and access by
            // file-URL pages to other files or origins.
            webview.getSettings().setAllowFileAccess(false);
            webview.getSettings().setAllowFileAccessFromFileURLs(false);
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁止非网络格式的（如file:///）使用js
     *
     * @param url webview.getUrl()
     */
    public void disableFileUseJavascript(String url) {
        try {
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setAllowFileAccessFromFileURLs(false);
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
            if (url.startsWith("file://")) {
                webview.getSettings().setJavaScriptEnabled(false);
            } else {
                webview.getSettings().setJavaScriptEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否为本应用服务器（与 MyCfg2.BASE_URL 同协议、主机和端口）的网页
     */
    private static boolean isAppServerUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri server = Uri.parse(MyCfg2.BASE_URL);
        return server.getScheme().equals(uri.getScheme()) && server.getHost().equals(uri.getHost())
                && server.getPort() == uri.getPort();
    }

    /**
     * 通过浏览器打开网页
     */
    public void openWebpageByBrowser(Activity context, String openUrl) {
        // Uses an implicit VIEW intent, so whichever app handles the URL opens it; startActivity
        // throws if no app can.
        Uri uri = Uri.parse(openUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Every destroy clears all WebView cookies, including those copied in by
        // syncCookiesFromOkhttp, and the disk cache.
        clearCacheBase(APP_CONTEXT, webview);

        try {
            if (webview != null) {
                // 先从父容器中移除webview，再销毁webview
                webview.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
                webview.clearHistory();
                mRlParent.removeView(webview);
                webview.destroy();
                webview = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * 清空cookie
     */
    public static void clearCookie(Context context) {
        try {
            // Both branches remove session cookies and all cookies; they differ only in how the
            // change is persisted: flush on API 21+, CookieSyncManager.sync before that.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookie();// 移除所有cookies
                cookieManager.flush();
            } else {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空H5 app cache
     */
    public static void clearLocalstorage() {
        try {
            // Deletes all Web Storage data for every origin.
            WebStorage.getInstance().deleteAllData();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空基础缓存对象
     */
    public void clearCacheBase(Context context, WebView webView) {
        try {
            //清空cookie
            clearCookie(context);
            //清空缓存
            webView.clearCache(true);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有缓存对象
     */
    public static void clearCacheMore(Context context, WebView webView) {
        // Deletes the two named WebView database files, then clears cache, history and form data
        // on the given WebView.
        try {
            //删除数据库
            context.deleteDatabase("webviewCache.db");
            context.deleteDatabase("webview.db");
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步okhttp的cookie到webview
     */
    public void syncCookiesFromOkhttp(String strUrl, CookieJar cookieJar) {
        try {
            // Asks the OkHttp cookie jar which cookies it would send to this URL and sets each
            // one, in the full form from Cookie.toString, for the same URL in the WebView;
            // existing WebView cookies are kept.
            HttpUrl url = HttpUrl.parse(strUrl);
            List<Cookie> cookies = cookieJar.loadForRequest(url);
            CookieManager cookieManager = CookieManager.getInstance();
            for (Cookie cookie : cookies) {
                cookieManager.setCookie(strUrl, cookie.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空webview的cookie后同步指定cookie到webview
     */
    public void syncCookies(Context context, String url, List<Cookie> cookies) {
        // Unlike syncCookiesFromOkhttp, this first removes every WebView cookie, then sets only
        // name=value pairs without attributes, skipping any cookie with an empty name or value.
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();

            // Example: cookies a=1 and b=2 build "a=1;b=2;", which splits into "a=1" and "b=2";
            // each is set for url.
            StringBuffer sb = new StringBuffer();
            for (Cookie cookie : cookies) {
                String cookieName = cookie.name();
                String cookieValue = cookie.value();
                if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
                    sb.append(cookieName + "=");
                    sb.append(cookieValue + ";");
                }
            }
            String[] cookie = sb.toString().split(";");
            for (int i = 0; i < cookie.length; i++) {
                String key_value = cookie[i];
                cookieManager.setCookie(url, key_value);
            }

            // Persists the change the same way as clearCookie: sync before API 21, flush from API
            // 21.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
