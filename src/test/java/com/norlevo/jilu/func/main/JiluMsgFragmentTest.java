/*
 * Runs the message tab end to end after TestEnv.server: one account comments on a point owned by
 * another, and the first test checks the list and the unread badge, then drives open, mark-all,
 * delete and clear-all through the UI. Both accounts log in one after the other, so the point
 * owner, logged in last, is the active user when the screens open. The second test checks paging:
 * with 52 comments the first load holds 50, and the list must still reach 52 when a refresh starts
 * while page two is loading. The helper row finds a laid-out row by its text, and pull fakes a
 * pull-to-refresh drag.
 */
package com.norlevo.jilu.func.main;

import com.norlevo.jilu.func.point.PointsEnv;
import com.norlevo.jilu.model.AddPointParam;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrovio.ui.widget.CommonTitleView;
import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.entity.CommonComment;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.point.JiluOpenPointMsgDetailActivity;
import com.norlevo.jilu.func.splash.JiluSplashActivity;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluMsgFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        // Grants the splash screen's permission list to the application up front, so permission
        // checks in the screens opened below pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.permissions);
    }

    @Test
    public void commentsOnMyPublicPointArriveThenReadOpenAndDelete() throws Exception {
        Activity host = TestEnv.open(Activity.class);
        // Logs in the commenter first and then logs out, so the point owner is the logged-in user
        // for the rest of the test; BizCall.comment is still given both users explicitly.
        User other = TestEnv.login(host, "13920000002");
        JiluSpUtils.logout();
        User me = TestEnv.login(host, "13920000001");
        AddPointParam param = PointsEnv.param("湖边", 0, 1);
        // The point goes into the owner's shake group.
        param.groupId = me.getUserConfig().getShakeGroupId();
        Point pt = PointsEnv.add(host, param, 0);
        // A null parent id makes this a top-level comment; the later replies pass first.getId() as
        // their parent.
        CommonComment first = BizCall.comment(host, pt, other, me, null, "真不错");

        JiluMainActivity main = TestEnv.open(JiluMainActivity.class);
        View badge = main.findViewById(R.id.view_msg_unread);
        // The badge on the main screen must show before the message tab has even been opened.
        TestEnv.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tv_tab_msg).performClick();
        View msg = JiluFindFragmentTest.fragment(main, JiluMsgFragment.class).getView();
        RecyclerView rv = msg.findViewById(R.id.rv_content);
        // One comment so far, so exactly one row.
        TestEnv.waitFor(() -> rv.getChildCount() == 1);

        // This reply is sent after the list has loaded, so it only shows up after the
        // pull-to-refresh, giving two rows.
        BizCall.comment(host, pt, other, me, first.getId(), "再来看看");
        pull(msg.findViewById(R.id.refresh_layout));
        TestEnv.waitFor(() -> rv.getChildCount() == 2);

        // Tapping a row opens the message detail screen with the point id and the comment id as
        // parentId; the row's own unread dot then goes, yet the tab badge is still visible
        // afterwards.
        row(rv, "真不错").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JiluOpenPointMsgDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals((long) pt.getId(), open.getLongExtra("pointId", 0));
        assertEquals((long) first.getId(), open.getLongExtra("parentId", 0));
        TestEnv.waitFor(() -> row(rv, "真不错").findViewById(R.id.view_unread).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());

        CommonTitleView ctv = msg.findViewById(R.id.ctv);
        // Item 0 of the title bar's right-hand menu must hide the badge entirely.
        ctv.getIv_right().performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestEnv.waitFor(() -> badge.getVisibility() == View.GONE);

        // The long-press menu opens on the reply, but before an item is chosen a third comment
        // arrives and refreshData brings the list to three rows; item 0 must then delete the
        // long-pressed reply, leaving the third comment and the first.
        row(rv, "再来看看").performLongClick();
        BizCall.comment(host, pt, other, me, first.getId(), "第三次");
        ((JiluMsgFragment) JiluFindFragmentTest.fragment(main, JiluMsgFragment.class)).refreshData();
        TestEnv.waitFor(() -> rv.getChildCount() == 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestEnv.waitFor(() -> rv.getChildCount() == 2);
        // row throws AssertionError when no row has the text, so these two calls are the
        // assertions.
        row(rv, "第三次");
        row(rv, "真不错");

        Thread.sleep(1100); // the title menu ignores a second tap within a second
        ctv.getIv_right().performClick();
        // Item 1 of the same menu asks for confirmation; the positive button empties the list and
        // shows the no-data view.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> msg.findViewById(R.id.view_not_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refreshWhileTheNextPageLoadsKeepsLoadingMore() throws Exception {
        Activity host = TestEnv.open(Activity.class);
        User other = TestEnv.login(host, "13920000004");
        JiluSpUtils.logout();
        User me = TestEnv.login(host, "13920000003");
        AddPointParam param = PointsEnv.param("湖边", 0, 1);
        param.groupId = me.getUserConfig().getShakeGroupId();
        Point pt = PointsEnv.add(host, param, 0);
        // With 52 top-level comments the first page holds 50, as the wait below checks, and page
        // two holds the remaining 2.
        for (int i = 0; i < 52; i++) {
            BizCall.comment(host, pt, other, me, null, "评论" + i);
        }
        JiluMsgFragment f = PointsEnv.openFragment(JiluMsgFragment.class, null);
        RecyclerView rv = f.getView().findViewById(R.id.rv_content);
        // Also waits for at least one laid-out row, because scrolling needs rows to move.
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 50 && rv.getChildCount() > 0);
        rv.scrollBy(0, 100000); // the end of page 1 asks for page 2
        f.refreshData(); // the periodic refresh starts before page 2 arrives
        // Each poll scrolls up a little and back to the end so the load-more trigger can fire
        // again; the test passes only if the adapter reaches all 52 after the refresh.
        TestEnv.waitFor(() -> {
            rv.scrollBy(0, -200);
            rv.scrollBy(0, 100000);
            return rv.getAdapter().getItemCount() == 52;
        });
    }

    /**
     * Searches only the rows the RecyclerView currently has laid out and matches tv_msg_content
     * exactly; it throws instead of returning null, so any call doubles as an assertion that the
     * row is shown.
     */
    private static View row(RecyclerView rv, String content) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (content.equals(((TextView) row.findViewById(R.id.tv_msg_content)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + content);
    }

    /**
     * Fakes a downward drag with one shared timestamp: down at y 10, moves to 200 and 400, then
     * up, a 390 pixel pull at x 100, which the refresh layout below treats as a refresh.
     */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
