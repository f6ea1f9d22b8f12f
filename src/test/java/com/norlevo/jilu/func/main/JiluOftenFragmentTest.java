/*
 * Checks the often-used points list: of two points added for the logged-in user only the one
 * flagged often is listed, cancelling that flag from the row menu empties the list and updates the
 * stored point, and the search bar hands off to the search fragment.
 */
package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.func.point.PointsEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlevo.jilu.func.point.PointsEnv.count;
import static com.norlevo.jilu.func.point.PointsEnv.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluOftenFragmentTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        host = PointsEnv.host();
        TestEnv.login(host, "13913000002");
    }

    @Test
    public void oftenListCancelOftenThenSearch() throws Exception {
        // Only 公司 is expected in the list below, which ties the second argument of PointsEnv.param
        // to the often flag here (1 against 0).
        Point often = PointsEnv.add(host, PointsEnv.param("公司", 1, 0), 0);
        PointsEnv.add(host, PointsEnv.param("菜市场", 0, 0), 0);

        JiluOftenFragment f = PointsEnv.openFragment(JiluOftenFragment.class, null);
        RecyclerView rv = f.getView().findViewById(com.belrovio.ui.R.id.rv_content);
        TestEnv.waitFor(() -> count(rv) == 1);
        assertEquals("公司", ((TextView) row(rv, 0).findViewById(R.id.tv_name)).getText().toString());

        row(rv, 0).findViewById(R.id.fl_menu).performClick();
        // Menu item 3 removes the often flag; then the empty hint must show and the point fetched
        // again must no longer judge itself often.
        PointsEnv.pickItem(3);
        TestEnv.waitFor(() -> count(rv) == 0);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ll_not_hint).getVisibility());
        assertFalse(PointsEnv.get(host, often.getId()).judgeIsOften());

        f.getView().findViewById(R.id.rl_search).performClick();
        Intent search = shadowOf(f.getActivity()).getNextStartedActivity();
        // Search opens as a hosted fragment named by the fragment extra, not as its own activity
        // class.
        assertEquals(JiluSearchPointFragment.class.getName(), search.getStringExtra("fragment"));
    }
}
