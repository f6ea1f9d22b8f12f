/*
 * Tests the Find tab, whose rows come from the server's find list. Each row opens either a web
 * page or an app screen named by its entry, while the shake row plays a hint on the home tab.
 * server.extraFindEntry adds one more entry for a single test and is reset in finally. fragment()
 * looks up a tab's fragment by class.
 */
package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovio.ui.activity.webview.HybridWebviewActivity;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.point.JiluOpenPointActivity;
import com.norlevo.jilu.func.splash.JiluSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.JiluServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluFindFragmentTest {

    private String base;
    private JiluServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        // Page URLs in the find list are built on this base, which the help row's check below
        // relies on.
        base = server.baseUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.permissions);
    }

    @Test
    public void configRowsOpenPageOrScreenAndShakeRowHintsOnHome() throws Exception {
        TestEnv.login(TestEnv.open(Activity.class), "13919000001");
        JiluMainActivity main = TestEnv.open(JiluMainActivity.class);
        main.findViewById(R.id.tv_tab_find).performClick();
        View find = fragment(main, JiluFindFragment.class).getView();
        LinearLayout rows = find.findViewById(R.id.ll_container);
        // The rows fill in once the server's list arrives; the default list has two.
        TestEnv.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("使用帮助", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_left)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.rl_item).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(HybridWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(HybridWebviewActivity.PARAM_KEY).contains(base + "jiluWebpage/jiluPage/help/"));
        rows.getChildAt(1).findViewById(R.id.rl_item).performClick();
        assertEquals(JiluOpenPointActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        find.findViewById(R.id.rl_item_shake).performClick();
        View hint = fragment(main, OneFragment.class).getView().findViewById(R.id.iv_shake_anim);
        // The shake row switches to the home fragment, which runs an animation on iv_shake_anim
        // and leaves it hidden again afterwards.
        TestEnv.waitFor(() -> !shadowOf(hint).getAnimations().isEmpty() && hint.getVisibility() == View.GONE);
    }

    @Test
    public void entryForAScreenThisVersionLacksIsIgnored() throws Exception {
        // The entry names an activity class the app does not contain; the row is still listed, but
        // tapping it starts nothing.
        server.extraFindEntry("com.norlevo.jilu.func.track.JiluTrackActivity");
        try {
            TestEnv.login(TestEnv.open(Activity.class), "13919000002");
            JiluMainActivity main = TestEnv.open(JiluMainActivity.class);
            LinearLayout rows = fragment(main, JiluFindFragment.class).getView().findViewById(R.id.ll_container);
            TestEnv.waitFor(() -> rows.getChildCount() == 3);
            rows.getChildAt(2).findViewById(R.id.rl_item).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Removes the extra entry even when an assertion fails, so later tests see the default
            // list.
            server.extraFindEntry(null);
        }
    }

    /**
     * Returns the first fragment of the class in the main screen's support manager, or fails the
     * test with the class name when there is none.
     */
    static Fragment fragment(JiluMainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
