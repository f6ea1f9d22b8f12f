/*
 * Drives the point search screen: an empty query is refused with a toast, a name fragment matches
 * among all the user's points whatever their often flag, pinning a result reorders the user's full
 * point list, and a query with no match shows the empty hint. Each query is typed, then the test
 * waits just over a second before pressing the search button.
 */
package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrovio.ui.widget.search.SearchLayout;
import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.func.point.PointsEnv;
import com.norlevo.jilu.model.GetPointList3Param;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.norlevo.jilu.func.point.PointsEnv.count;
import static com.norlevo.jilu.func.point.PointsEnv.row;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JiluSearchPointFragmentTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        host = PointsEnv.host();
        TestEnv.login(host, "13913000003");
    }

    @Test
    public void searchMyPointsByName() throws Exception {
        PointsEnv.add(host, PointsEnv.param("西湖边的茶馆", 0, 0), 0);
        PointsEnv.add(host, PointsEnv.param("湖滨商场", 1, 0), 0);
        PointsEnv.add(host, PointsEnv.param("火车东站", 1, 0), 0);

        JiluSearchPointFragment f = PointsEnv.openFragment(JiluSearchPointFragment.class, null);
        SearchLayout search = f.getView().findViewById(R.id.search_layout);
        RecyclerView rv = f.getView().findViewById(com.belrovio.ui.R.id.rv_content);
        View button = f.getView().findViewById(R.id.btn_search);

        // No text has been typed yet, so the button only shows a toast.
        button.performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        search.etSearch.setText("湖");
        Thread.sleep(1100);
        button.performClick();
        // Two of the three names contain 湖; 西湖边的茶馆, added first, comes first, and the empty hint
        // stays hidden.
        TestEnv.waitFor(() -> count(rv) == 2);
        assertEquals("西湖边的茶馆", ((TextView) row(rv, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, f.getView().findViewById(R.id.ll_not_hint).getVisibility());

        search.etSearch.setText("东站");
        Thread.sleep(1100);
        button.performClick();
        TestEnv.waitFor(() -> count(rv) == 1);
        row(rv, 0).performLongClick();
        PointsEnv.pickItem(0); // 置顶: first of all my points, not just of the results
        // Checks the pin through JiluBiz: the user's point list with no name filter must start
        // with the pinned point, and waitFor retries until it does.
        GetPointList3Param all = new GetPointList3Param();
        all.userId = JiluSpUtils.getLoginUser().getId();
        TestEnv.waitFor(() -> "火车东站".equals(BizCall.<List<Point>>call(l -> JiluBiz.getPointList3(host, false, all, l)).get(0).getName()));

        search.etSearch.setText("机场");
        Thread.sleep(1100);
        button.performClick();
        // No point name contains 机场, so the list empties and the hint shows.
        TestEnv.waitFor(() -> count(rv) == 0);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ll_not_hint).getVisibility());
    }
}
