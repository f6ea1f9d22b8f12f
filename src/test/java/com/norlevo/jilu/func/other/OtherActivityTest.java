/*
 * Tests the settings screen OtherActivity: choosing the shake group with a number picker, where
 * the about row leads depending on the init config, the agreement and privacy pages opened in the
 * hybrid web view, and the closable banner list. Each test logs in a fresh account and opens the
 * screen through openSettings, which stores it in other. click taps a view and returns the intent
 * the screen then started, and webParam checks that this intent targets HybridWebviewActivity
 * before returning its parameter string.
 */
package com.norlevo.jilu.func.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.belrovio.ui.activity.webview.HybridWebviewActivity;
import com.belrovio.ui.widget.CommonTitleView;
import com.google.gson.Gson;
import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.biz.JiluInitConfig;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.about.JiluAboutActivity;
import com.norlevo.jilu.func.ad.baidu.BaiduAdBannerLayout;
import com.norlevo.jilu.func.ad.baidu.BannerListActivity;
import com.norlevo.jilu.model.AddGroupParam;
import com.norlevo.jilu.model.GetGroupListByUserIdParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {
    /**
     * Set by openSettings and replaced when a test reopens the screen; click always acts on the
     * current one.
     */
    OtherActivity other;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
    }

    private void openSettings(String phone) throws Exception {
        TestEnv.login(TestEnv.open(Activity.class), phone);
        other = TestEnv.open(OtherActivity.class);
    }

    /**
     * Returns null when the click started no activity.
     */
    private Intent click(int id) {
        other.findViewById(id).performClick();
        return shadowOf(other).getNextStartedActivity();
    }

    private static String webParam(Intent intent) {
        assertEquals(HybridWebviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(HybridWebviewActivity.PARAM_KEY);
    }

    @Test
    public void chooseShakeGroup() throws Exception {
        openSettings("13923000001");
        User user = JiluSpUtils.getLoginUser();
        // Adds a second group and fetches the list again so the cached group list holds both the
        // default group and 公司.
        AddGroupParam add = new AddGroupParam();
        add.userId = user.getId();
        add.name = "公司";
        BizCall.<String>call(l -> JiluBiz.addGroup(other, false, add, l));
        GetGroupListByUserIdParam list = new GetGroupListByUserIdParam();
        list.userId = user.getId();
        BizCall.<List<Group>>call(l -> JiluBiz.getGroupListByUserId(other, false, list, l));
        assertEquals(2, JiluSpUtils.getLoginUserGroupList().size());
        // The cached order is not assumed, so the picker index is whichever of the two slots holds
        // 公司.
        int index = JiluSpUtils.getLoginUserGroupList().get(0).getName().equals("公司") ? 0 : 1;

        other.findViewById(R.id.rl_shake_group).performClick();
        // The picker dialog's view is the NumberPicker itself; setting its value selects a group
        // by index in the cached list.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(index);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the pending main-thread work so the save started by the positive button goes ahead.
        shadowOf(Looper.getMainLooper()).idle();
        TextView shakeGroup = other.findViewById(R.id.tv_shake_group);
        TestEnv.waitFor(() -> shakeGroup.getText().toString().equals("公司"));
        // The stored shake group id must be the id of the group chosen by index.
        assertEquals(JiluSpUtils.getLoginUserGroupList().get(index).getId(),
                JiluSpUtils.getLoginUser().getUserConfig().getShakeGroupId());
    }

    @Test
    public void aboutOpensTheConfigPageOrTheAboutScreen() throws Exception {
        openSettings("13923000002");
        // Fetches the init config with no listener and waits until aboutUrl is cached.
        JiluBiz.getInitConfig(other, null);
        TestEnv.waitFor(() -> JiluSpUtils.getInitConfig().aboutUrl != null);
        // With an aboutUrl, the about row opens the web view, and its parameter carries both the
        // title and that url.
        String param = webParam(click(R.id.rl_about));
        assertTrue(param.contains("关于记路") && param.contains(JiluSpUtils.getInitConfig().aboutUrl));

        // Clearing aboutUrl in the cached config and reopening the screen makes the same row open
        // JiluAboutActivity instead.
        JiluInitConfig noAbout = JiluSpUtils.getInitConfig();
        noAbout.aboutUrl = null;
        JiluSpUtils.putInitConfig(noAbout);
        other = TestEnv.open(OtherActivity.class);
        Intent about = click(R.id.rl_about);
        assertEquals(JiluAboutActivity.class.getName(), about.getComponent().getClassName());
        JiluAboutActivity screen = TestEnv.open(JiluAboutActivity.class, about);
        assertEquals("关于我们", ((CommonTitleView) screen.findViewById(R.id.titleView)).getTv_title().getText().toString());
    }

    /**
     * Parses the web view parameter into HybridWebviewActivity.Param, fetches its url with a
     * blocking OkHttp call and returns title, colon, body, so one regex checks both the title and
     * the page served.
     */
    private static String page(Intent intent) throws Exception {
        HybridWebviewActivity.Param p = new Gson().fromJson(webParam(intent), HybridWebviewActivity.Param.class);
        return p.title + ":" + new OkHttpClient().newCall(new Request.Builder().url(p.url).build()).execute().body().string();
    }

    @Test
    public void serviceAgreementAndPrivacyPolicy() throws Exception {
        openSettings("13923000003");
        assertTrue(page(click(R.id.tv_protocol)).matches("服务协议:.*<h1>服务协议</h1>.*"));
        assertTrue(page(click(R.id.tv_yinsi)).matches("隐私政策:.*<h1>隐私政策</h1>.*"));
    }

    @Test
    public void bannerListShowsClosableBanners() throws Exception {
        openSettings("13923000004");
        Intent intent = click(R.id.rl_other_setting);
        assertEquals(BannerListActivity.class.getName(), intent.getComponent().getClassName());
        BannerListActivity list = TestEnv.open(BannerListActivity.class, intent);
        // Collects every BaiduAdBannerLayout in the whole window.
        List<BaiduAdBannerLayout> banners = find(list.getWindow().getDecorView(), BaiduAdBannerLayout.class, new ArrayList<>());
        assertTrue(banners.size() >= 2);
        // The first banner holds exactly one AdView, and its close button sets the banner to GONE.
        assertEquals(1, find(banners.get(0), AdView.class, new ArrayList<>()).size());
        banners.get(0).findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, banners.get(0).getVisibility());
    }

    /**
     * Depth-first walk that adds v and each descendant that is an instance of type to out, parents
     * before children, and returns out so calls can be chained.
     */
    private static <T> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }
}
