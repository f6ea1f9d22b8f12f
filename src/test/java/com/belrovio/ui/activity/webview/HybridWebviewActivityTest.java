/*
 * Robolectric tests of HybridWebviewActivity. Each test launches it the way the app does: a Param
 * with title and URL goes through start on a plain host activity, and the resulting Intent is
 * opened through TestEnv. The tests cover the title and back-key history, and the menu's reload
 * and open-in-browser actions. They also cover cookie copying into the WebView, the JavaScript
 * bridge calls, and that only pages under MyCfg2.BASE_URL get the bridge and stay inside the
 * WebView.
 */
package com.belrovio.ui.activity.webview;

import com.norlevo.jilu.TestEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belrovio.net.http.HttpMethodsRX;
import com.belrovio.net.http.MyCfg2;
import com.belrovio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class HybridWebviewActivityTest {

    private static final String URL = "https://page.example/a";

    /**
     * Under Robolectric, start only records the Intent on the host, so the Intent is read back and
     * launched explicitly.
     */
    private HybridWebviewActivity open(String title, String url) {
        Activity host = TestEnv.open(Activity.class);
        HybridWebviewActivity.Param param = new HybridWebviewActivity.Param();
        param.title = title;
        param.url = url;
        HybridWebviewActivity.start(host, param);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return TestEnv.open(HybridWebviewActivity.class, intent);
    }

    private static void pressBack(Activity activity) {
        // Both the down and up events are sent, so the activity sees a complete press whether it
        // acts on key down or key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showsTitleAndBackWalksWebHistory() {
        HybridWebviewActivity activity = open("帮助", URL);
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView webview = activity.findViewById(R.id.webview);
        assertEquals(URL, webview.getUrl());

        // Two history entries make canGoBack true, so the first back press goes back a page
        // instead of closing.
        shadowOf(webview).pushEntryToHistory(URL);
        shadowOf(webview).pushEntryToHistory("https://page.example/b");
        pressBack(activity);
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertEquals(URL, webview.getUrl());
        assertFalse(activity.isFinishing());

        // With the history walked back, the second press finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRefreshesAndOpensInBrowser() {
        HybridWebviewActivity activity = open("帮助", URL);
        WebView webview = activity.findViewById(R.id.webview);
        activity.findViewById(R.id.rl_right).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("刷新", menu.getItems()[0].toString());

        // Item 0 reloads the WebView; item 1 hands the current URL to an ACTION_VIEW intent for
        // the system browser.
        menu.clickOnItem(0);
        assertEquals(1, shadowOf(webview).getReloadInvocations());

        menu.clickOnItem(1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
    }

    @Test
    public void pageBridgeReachesTheApp() throws Exception {
        String page = MyCfg2.BASE_URL + "help.html";
        HttpUrl pageUrl = HttpUrl.parse(page);
        // Cookies saved in the app's OkHttp cookie jar for the page URL must show up in the
        // WebView's CookieManager once the activity opens that page.
        HttpMethodsRX.okHttpClient.cookieJar().saveFromResponse(pageUrl,
                Arrays.asList(Cookie.parse(pageUrl, "a=1"), Cookie.parse(pageUrl, "b=2")));
        HybridWebviewActivity activity = open("帮助", page);
        String cookies = CookieManager.getInstance().getCookie(page);
        assertTrue(cookies, cookies.contains("a=1") && cookies.contains("b=2"));
        WebView webview = activity.findViewById(R.id.webview);
        // The bridge object is fetched by the name the activity registers it under, and is then
        // called directly as the page would call it.
        AndroidToJs nobj = (AndroidToJs) shadowOf(webview).getJavascriptInterface(HybridWebviewActivity.ANDROID_TO_JS_NAME);

        nobj.showToastShort("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // getJiluSpString reads from the "sp_jilu" preferences; commit makes the write visible
        // before the call.
        activity.getSharedPreferences("sp_jilu", Context.MODE_PRIVATE).edit().putString("user", "{\"id\":7}").commit();
        assertEquals("{\"id\":7}", nobj.getJiluSpString("user"));

        // the page calls the bridge on its own thread; the title is laid out anew with the new text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread bridge = new Thread(() -> nobj.setTitle("新标题"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView title = activity.findViewById(R.id.tv_title);
        // The layout's text is checked rather than getText, so the test passes only once the view
        // has been laid out again with the new title.
        assertEquals("新标题", String.valueOf(title.getLayout().getText()));

        // The next page's Param travels as one string extra, so the URL is checked by containment.
        nobj.startActHybrid("下一页", "https://page.example/c");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HybridWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(HybridWebviewActivity.PARAM_KEY).contains("https://page.example/c"));

        nobj.showDialogConfirmCancel("确定吗？");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's result reaches the page as a javascript: URL naming the bridge method and
        // the button pressed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:nativeNotify('showDialogConfirmCancel','onConfirm')",
                shadowOf(webview).getLastEvaluatedJavascript());
    }

    @Test
    public void onlyTheAppServersPagesGetTheBridge() {
        HybridWebviewActivity outside = open("外部", URL);
        WebView outsideView = outside.findViewById(R.id.webview);
        // A page outside MyCfg2.BASE_URL gets no bridge object at all.
        assertNull(shadowOf(outsideView).getJavascriptInterface(HybridWebviewActivity.ANDROID_TO_JS_NAME));

        HybridWebviewActivity own = open("帮助", MyCfg2.BASE_URL + "help.html");
        WebView webview = own.findViewById(R.id.webview);
        // The app's own page refuses mixed content, that is, http resources inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webview.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // Links within the base URL load in the WebView (false); other links are overridden and
        // sent to the system browser.
        assertFalse(client.shouldOverrideUrlLoading(webview, MyCfg2.BASE_URL + "about.html"));
        assertTrue(client.shouldOverrideUrlLoading(webview, URL));
        Intent browser = shadowOf(own).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
    }
}
