/*
 * Covers the points list of one group, reached by tapping the default group in ThreeFragment: two
 * points show, pinning reorders them, the row menu marks one as often, tapping opens point
 * details, the long-press menu opens the editor, the navigation button hands the destination to an
 * installed map app, and deleting removes the point from the server. PointsEnv helpers add points,
 * open fragments, pick menu items and confirm dialogs.
 */
package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrovio.ui.widget.CommonTitleView;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.func.point.JiluAddPointActivity;
import com.norlevo.jilu.func.point.JiluOpenPointDetailActivity;
import com.norlevo.jilu.func.point.PointsEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.norlevo.jilu.func.point.PointsEnv.count;
import static com.norlevo.jilu.func.point.PointsEnv.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwoFragmentTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        host = PointsEnv.host();
        TestEnv.login(host, "13913000001");
    }

    /**
     * Reads the name shown in the laid-out row at position.
     */
    private static String name(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void groupPointsListPinOftenDeleteOpenEditNavigate() throws Exception {
        Point a = PointsEnv.add(host, PointsEnv.param("图书馆", 0, 0), 0);
        Point b = PointsEnv.add(host, PointsEnv.param("体育馆", 1, 0), 0);

        ThreeFragment groups = PointsEnv.openFragment(ThreeFragment.class, null);
        RecyclerView groupRv = groups.getView().findViewById(com.belrovio.ui.R.id.rv_content);
        row(groupRv, 0).performClick();
        Intent toTwo = shadowOf(groups.getActivity()).getNextStartedActivity();
        TwoFragment two = (TwoFragment) PointsEnv.fragmentOf(toTwo);
        RecyclerView rv = two.getView().findViewById(com.belrovio.ui.R.id.rv_content);
        CommonTitleView ctv = two.getView().findViewById(R.id.ctv_title);
        TestEnv.waitFor(() -> count(rv) == 2);
        assertEquals("默认分组", ctv.getTv_title().getText().toString());
        // Before any pin, the first added point is on top.
        assertEquals("图书馆", name(rv, 0));

        // Long-press item 0 pins 体育馆, moving it to row 0.
        row(rv, 1).performLongClick();
        PointsEnv.pickItem(0);
        TestEnv.waitFor(() -> "体育馆".equals(name(rv, 0)));

        // Item 3 of the row menu on 图书馆, now row 1, marks it often, the same item that cancels the
        // flag on the often list; both the toast and the fetched point confirm it.
        row(rv, 1).findViewById(R.id.fl_menu).performClick();
        PointsEnv.pickItem(3);
        TestEnv.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PointsEnv.get(host, a.getId()).judgeIsOften());

        // Row 0 is now 体育馆, so the details screen gets b's id.
        row(rv, 0).performClick();
        Intent detail = shadowOf(two.getActivity()).getNextStartedActivity();
        assertEquals(JiluOpenPointDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals((long) b.getId(), detail.getLongExtra("pointId", 0));

        // Long-press item 1 opens the editor with the same point id.
        row(rv, 0).performLongClick();
        PointsEnv.pickItem(1);
        Intent edit = shadowOf(two.getActivity()).getNextStartedActivity();
        assertEquals(JiluAddPointActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals((long) b.getId(), edit.getLongExtra("pointId", 0));

        // With that package installed, tv_detail shows a map-app chooser; its tv_gaode entry
        // starts an intent whose data carries the point's coordinates as dlat and dlon.
        PointsEnv.installMapApp(host, "com.autonavi.minimap");
        row(rv, 0).findViewById(R.id.tv_detail).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(com.belrovio.ui.R.id.tv_gaode).performClick();
        String uri = shadowOf(two.getActivity()).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.contains("dlat=" + PointsEnv.LAT + "&dlon=" + PointsEnv.LON));

        // Long-press item 2 deletes after confirmation; only 图书馆 remains and fetching b returns
        // null.
        row(rv, 0).performLongClick();
        PointsEnv.pickItem(2);
        PointsEnv.confirm();
        TestEnv.waitFor(() -> count(rv) == 1);
        assertEquals("图书馆", name(rv, 0));
        assertNull(PointsEnv.get(host, b.getId()));
    }
}
