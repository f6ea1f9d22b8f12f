/*
 * Tests the list of open points. It covers choosing a city through the picker dialog, paging,
 * liking, changing the sort order and the type filter, opening a detail screen and starting the
 * add screen, plus a server reply without totals. Test points are put in a city used only here, so
 * the city filter returns exactly the points created in this test.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovio.ui.widget.CommonTitleView;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.main.OneFragment;
import com.norlevo.jilu.model.AddPointParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.JiluServer;

import static com.norlevo.jilu.func.point.PointsEnv.count;
import static com.norlevo.jilu.func.point.PointsEnv.row;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluOpenPointFragmentTest {
    /**
     * A city name no other point in these tests uses, so filtering by it isolates the eleven
     * points created below.
     */
    private static final String CITY = "点城十八市";
    private JiluServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
    }

    /**
     * Depth-first search for the first TextView whose text equals text; it returns null when no
     * view in the tree matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String name(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.tv_point_name)).getText().toString();
    }

    @Test
    public void pagesCityOrderTypeLikeOpenAndAdd() throws Exception {
        Activity a = PointsEnv.host();
        TestEnv.login(a, "13918000001");
        // Eleven points go into CITY, with only index 0 given openType 1, and one more point
        // outside CITY makes twelve in all.
        for (int i = 0; i < 11; i++) {
            AddPointParam p = PointsEnv.param(i == 0 ? "小吃街" : "景点" + i, 0, 1);
            p.city = CITY;
            p.openType = i == 0 ? 1 : 0;
            PointsEnv.add(a, p, 0);
        }
        PointsEnv.add(a, PointsEnv.param("别处", 0, 1), 0);

        Intent intent = new Intent(a, JiluOpenPointActivity.class);
        JiluOpenPointActivity act = TestEnv.open(JiluOpenPointActivity.class, intent);
        JiluOpenPointFragment f = (JiluOpenPointFragment) act.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        RecyclerView rv = f.getView().findViewById(R.id.rv_content);
        // Before a city is chosen the list is unfiltered, and the newest point, 别处, comes first.
        TestEnv.waitFor(() -> count(rv) > 0 && "别处".equals(name(rv, 0)));

        // curCity is set before the picker opens so that withText can find CITY in the picker's
        // view.
        OneFragment.curCity = CITY;
        f.getView().findViewById(R.id.ll_city).performClick();
        TestEnv.waitFor(() -> f.getChildFragmentManager().findFragmentByTag("CityPicker") != null);
        DialogFragment picker = (DialogFragment) f.getChildFragmentManager().findFragmentByTag("CityPicker");
        withText(picker.getView(), CITY).performClick();
        // Filtered to CITY, the first page shows 10 of the 11 with 景点10 first; the scroll below
        // loads the 11th.
        TestEnv.waitFor(() -> count(rv) == 10 && "景点10".equals(name(rv, 0)));
        assertEquals(CITY, ((TextView) f.getView().findViewById(R.id.tv_city)).getText().toString());
        rv.scrollBy(0, 100000);
        TestEnv.waitFor(() -> count(rv) == 11);

        // Row 2 is 景点8; after the like it is the only liked point, and it leads once order item 1
        // is chosen.
        row(rv, 2).findViewById(R.id.iv_like_num).performClick();
        TestEnv.waitFor(() -> "1".equals(((TextView) row(rv, 2).findViewById(R.id.tv_like_num)).getText().toString()));

        f.getView().findViewById(R.id.ll_order_by).performClick();
        PointsEnv.pickItem(1);
        TestEnv.waitFor(() -> "景点8".equals(name(rv, 0)));

        f.getView().findViewById(R.id.ll_open_type).performClick();
        // Type item 2 keeps only openType 1 points, which leaves 小吃街 with the label 美食.
        PointsEnv.pickItem(2);
        TestEnv.waitFor(() -> count(rv) == 1);
        assertEquals("小吃街", name(rv, 0));
        assertEquals("美食", ((TextView) row(rv, 0).findViewById(R.id.tv_open_type)).getText().toString());

        row(rv, 0).findViewById(R.id.rl_content).performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(JiluOpenPointDetailActivity.class.getName(), detail.getComponent().getClassName());

        ((CommonTitleView) f.getView().findViewById(R.id.ctv)).getIv_right().performClick();
        // The title bar's right icon starts the add screen with defOpen set to true.
        Intent add = shadowOf(act).getNextStartedActivity();
        assertEquals(JiluAddPointActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("defOpen", false));
    }

    @Test
    public void listWithoutTotalIsShown() throws Exception {
        Activity a = PointsEnv.host();
        TestEnv.login(a, "13918000002");
        PointsEnv.add(a, PointsEnv.param("无总数", 0, 1), 0);
        // Page replies omit totals, and the handler stores any exception that a callback throws;
        // the finally block undoes both.
        server.omitTotals(true);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            JiluOpenPointActivity act = TestEnv.open(JiluOpenPointActivity.class, new Intent(a, JiluOpenPointActivity.class));
            RecyclerView rv = act.findViewById(R.id.rv_content);
            // Even without a total, the list must show the point and no exception may be recorded.
            TestEnv.waitFor(() -> count(rv) > 0 && "无总数".equals(name(rv, 0)));
            assertNull(crash.get());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
            server.omitTotals(false);
        }
    }
}
