/*
 * Tests the Me tab (FourFragment) of the main screen: profile and slot counts, travel mode and
 * navigation app choices, tasks that add point slots through ad screens, and the help page. openMe
 * logs in through a bare Activity, opens JiluMainActivity, switches to the tab and keeps the
 * fragment's view in me for text() and the clicks. The counts and the group name arrive from the
 * server, so every test waits for them first.
 */
package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belrovio.ui.activity.webview.HybridWebviewActivity;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.ad.baidu.JiluInterstitialAdActivity;
import com.norlevo.jilu.func.ad.baidu.RewardVideoActivity;
import com.norlevo.jilu.func.splash.JiluSplashActivity;
import com.norlevo.jilu.utils.JiluSpUtils;
import com.norlevo.jilu.utils.TaskSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FourFragmentTest {
    JiluMainActivity main;
    View me;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        // Grants the permissions the splash screen lists, so the main screen finds them already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.permissions);
    }

    private void openMe(String phone) throws Exception {
        TestEnv.login(TestEnv.open(Activity.class), phone);
        main = TestEnv.open(JiluMainActivity.class);
        main.findViewById(R.id.tv_tab_me).performClick();
        // Takes the view of the FourFragment that the tab click created; text() and the clicks
        // below all read from it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FourFragment) {
                me = f.getView();
            }
        }
        TestEnv.waitFor(() -> text(R.id.tv_max_point_num).length() > 0 && text(R.id.tv_shake_group).length() > 0);
    }

    private String text(int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }

    @Test
    public void meShowsProfileSlotsAndSettings() throws Exception {
        openMe("13922000001");
        assertEquals(JiluSpUtils.getLoginUser().getNickname(), text(R.id.tv_nickname));
        // A new user starts with 20 slots, all free, shown as the remaining count and as " / 20".
        assertEquals("20", text(R.id.tv_remain_point_num));
        assertEquals(" / 20", text(R.id.tv_max_point_num));
        assertEquals("公交/地铁", text(R.id.tv_traffic_type));
        assertEquals("每次询问", text(R.id.tv_navi_type));
        assertEquals("默认分组", text(R.id.tv_shake_group));
    }

    @Test
    public void setTravelModeAndNavigationApp() throws Exception {
        openMe("13922000002");
        me.findViewById(R.id.rl_traffic_type).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Travel mode uses a custom dialog: the walk radio button is picked, then confirmed.
        dialog.findViewById(R.id.rb_walk).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        TestEnv.waitFor(() -> text(R.id.tv_traffic_type).equals("步行"));

        me.findViewById(R.id.rl_navi_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TestEnv.waitFor(() -> text(R.id.tv_navi_type).equals("百度地图"));
        // The choice is saved into the logged-in user's config, not only shown on screen.
        assertEquals("步行", JiluSpUtils.getLoginUser().getUserConfig().getTrafficType());
    }

    /**
     * Taps a task and checks that it starts the expected ad screen. It then opens that screen from
     * the recorded intent and waits until it closes itself, after which the reward is checked.
     */
    private void runTask(Dialog tasks, int taskId, Class<? extends Activity> adScreen) {
        tasks.findViewById(taskId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(adScreen.getName(), next.getComponent().getClassName());
        Activity ad = TestEnv.open(adScreen, next);
        TestEnv.waitFor(ad::isFinishing);
    }

    @Test
    public void tasksAddPointSlots() throws Exception {
        openMe("13922000003");
        me.findViewById(R.id.rl_point_num).performClick();
        Dialog tasks = ShadowDialog.getLatestDialog();
        runTask(tasks, R.id.fl_video_task, RewardVideoActivity.class);
        // The video task adds 5 slots (20 to 25) and task 2 adds 2 more (25 to 27); the same tasks
        // dialog is still used for the second task.
        TestEnv.waitFor(() -> text(R.id.tv_max_point_num).equals(" / 25"));
        assertEquals(1, TaskSpUtils.getTask1Count());

        runTask(tasks, R.id.fl_task_2, JiluInterstitialAdActivity.class);
        TestEnv.waitFor(() -> text(R.id.tv_max_point_num).equals(" / 27"));
        assertEquals("27", text(R.id.tv_remain_point_num));
        assertEquals(1, TaskSpUtils.getTask2Count());
        // No slots were used, so the remaining count equals the new maximum, both in the view and
        // in the static count the main screen keeps.
        assertEquals(27, JiluMainActivity.userRemainPn);
    }

    @Test
    public void taskRefusedAtDailyLimit() throws Exception {
        openMe("13922000004");
        // Ten recorded runs of the video task are enough to reach the day's limit, so the tap
        // shows a toast and starts no ad screen.
        for (int i = 0; i < 10; i++) {
            TaskSpUtils.addTask1Count();
        }
        me.findViewById(R.id.rl_point_num).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_video_task).performClick();
        assertEquals("今天该任务已达上限，可选择其他任务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void helpOpensThePageFromTheInitConfig() throws Exception {
        openMe("13922000005");
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_helper).getVisibility());
        me.findViewById(R.id.rl_helper).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HybridWebviewActivity.class.getName(), next.getComponent().getClassName());
        String param = next.getStringExtra(HybridWebviewActivity.PARAM_KEY);
        // The web page parameter carries both the 帮助 title and the helper URL from the stored init
        // config.
        assertTrue(param.contains("帮助") && param.contains(JiluSpUtils.getInitConfig().helperUrl));
    }
}
