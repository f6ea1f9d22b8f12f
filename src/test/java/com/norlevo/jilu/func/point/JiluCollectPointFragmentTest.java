/*
 * Tests the list of points that a user has collected. Points are created under one login and
 * collected under another through collect(), which calls the business layer directly. The fragment
 * is then opened to check paging, a refused tap on a private point, liking, and navigation to the
 * detail screen. Other tests tear the screen down during a pull-to-refresh and feed it a server
 * reply without totals. Those two install an uncaught-exception handler on the test thread to
 * capture crashes from late callbacks, and remove it in finally.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.base.MyOneFragmentActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Collect;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.model.AddCollectParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.JiluServer;

import static com.norlevo.jilu.func.point.PointsEnv.count;
import static com.norlevo.jilu.func.point.PointsEnv.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluCollectPointFragmentTest {
    /**
     * The shared stub server; listWithoutTotalIsShown switches its totals off and back on.
     */
    private JiluServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
    }

    /**
     * Collects the point for whoever is logged in when it is called; BizCall hands back the
     * listener's result as a return value, so the collect is in place once the call returns.
     */
    private static void collect(Activity a, long pointId) {
        AddCollectParam p = new AddCollectParam();
        p.userId = JiluSpUtils.getLoginUser().getId();
        p.pointId = pointId;
        BizCall.<Collect>call(l -> JiluBiz.addCollect(a, false, p, l));
    }

    @Test
    public void pagesLikeOpenAndPrivateRefused() throws Exception {
        Activity a = PointsEnv.host();
        TestEnv.login(a, "13927000001");
        List<Point> points = new ArrayList<>();
        // Eleven points fill one page of 10 plus one more row; only index 10 gets 0 as the third
        // param argument, which makes it the private point refused below.
        for (int i = 0; i < 11; i++) {
            points.add(PointsEnv.add(a, PointsEnv.param("收藏点" + i, 0, i == 10 ? 0 : 1), 0));
        }
        // A second user collects all eleven, so the list shows points owned by someone else.
        TestEnv.login(a, "13927000002");
        for (Point p : points) {
            collect(a, p.getId());
        }

        JiluCollectPointFragment f = PointsEnv.openFragment(JiluCollectPointFragment.class, null);
        RecyclerView rv = f.getView().findViewById(R.id.rv_content);
        // The first page holds 10 rows with the latest collect first, so row 0 is point 10.
        TestEnv.waitFor(() -> count(rv) == 10);
        assertEquals("收藏点10", ((TextView) row(rv, 0).findViewById(R.id.tv_point_name)).getText().toString());
        // Scrolling far past the end loads the next page and brings the count to 11.
        rv.scrollBy(0, 100000);
        TestEnv.waitFor(() -> count(rv) == 11);

        row(rv, 0).findViewById(R.id.rl_content).performClick();
        assertEquals("主人已将该位置设为私有！暂不能访问！", ShadowToast.getTextOfLatestToast());
        // The private point shows a toast and starts no activity.
        assertNull(shadowOf(f.getActivity()).getNextStartedActivity());

        // Row 1 is point 9, the newest public point; its like must show on screen and be stored on
        // the server.
        row(rv, 1).findViewById(R.id.iv_like_num).performClick();
        TestEnv.waitFor(() -> "1".equals(((TextView) row(rv, 1).findViewById(R.id.tv_like_num)).getText().toString()));
        assertEquals(1, (int) PointsEnv.get(a, points.get(9).getId()).getLikeNum());

        row(rv, 1).findViewById(R.id.rl_content).performClick();
        Intent detail = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(JiluOpenPointDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the point id as a long extra named pointId.
        assertEquals((long) points.get(9).getId(), detail.getLongExtra("pointId", 0));
    }

    @Test
    public void leavingWhileARefreshIsPendingIsQuiet() throws Exception {
        Activity a = PointsEnv.host();
        TestEnv.login(a, "13927000004");
        // The fragment runs inside a host activity built with a controller, so the test can later
        // pause, stop and destroy it.
        MyOneFragmentActivity.start(a, JiluCollectPointFragment.class, null);
        ActivityController<MyOneFragmentActivity> c = Robolectric.buildActivity(MyOneFragmentActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // The empty view becomes visible when the first load finishes with no collects.
        TestEnv.waitFor(() -> c.get().findViewById(R.id.view_not_data).getVisibility() == View.VISIBLE);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            View layout = c.get().findViewById(R.id.refresh_layout);
            long t = SystemClock.uptimeMillis();
            // A DOWN at y=10, a MOVE to y=400 and an UP pull the refresh layout 390 px downward to
            // start a refresh.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
            // The activity is destroyed while that refresh may still be waiting for the server.
            c.pause().stop().destroy();
            // Twenty rounds of a 50 ms sleep plus a looper idle, about one second in all, let late
            // callbacks run against the destroyed screen.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Any exception that a late callback throws on this thread is stored in crash by the
            // handler.
            assertNull(crash.get());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void listWithoutTotalIsShown() throws Exception {
        Activity a = PointsEnv.host();
        TestEnv.login(a, "13927000003");
        collect(a, PointsEnv.add(a, PointsEnv.param("无总数", 0, 1), 0).getId());
        // Page replies now omit totals; the finally block restores them so later tests get normal
        // replies.
        server.omitTotals(true);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            RecyclerView rv = PointsEnv.openFragment(JiluCollectPointFragment.class, null).getView().findViewById(R.id.rv_content);
            TestEnv.waitFor(() -> count(rv) == 1);
            assertNull(crash.get());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
            server.omitTotals(false);
        }
    }
}
