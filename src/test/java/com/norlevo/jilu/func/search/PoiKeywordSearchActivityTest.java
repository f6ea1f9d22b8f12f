/*
 * Covers keyword place search reached from the main screen. setUp seeds the geocoder shadow with
 * two places, so a keyword matching only one of them gives exactly one result. The first test
 * searches, taps that result, saves it from the add screen it opens and reads the point back from
 * the first cached group. The second checks that a blank keyword is refused with a toast.
 */
package com.norlevo.jilu.func.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrovio.ui.widget.search.SearchLayout;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.TestGeocoder;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.func.main.HomeTestSupport;
import com.norlevo.jilu.func.main.JiluMainActivity;
import com.norlevo.jilu.func.point.JiluAddPointActivity;
import com.norlevo.jilu.func.point.PointsEnv;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class PoiKeywordSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.setUp();
        TestGeocoder.place("雷峰塔", 30.231, 120.148, "杭州市", "南山路", "杭州市西湖区南山路15号");
        TestGeocoder.place("灵隐寺", 30.241, 120.101, "杭州市", "法云弄", "杭州市西湖区法云弄1号");
    }

    /**
     * Types into SearchLayout's etSearch and presses search without waiting; callers wait through
     * PointsEnv.row before reading results.
     */
    private static void search(PoiKeywordSearchActivity screen, String keyword) {
        ((SearchLayout) screen.findViewById(R.id.search_layout)).etSearch.setText(keyword);
        screen.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void findAPlaceByKeywordAndPreSaveIt() throws Exception {
        JiluMainActivity main = HomeTestSupport.openMain("13960001001");
        // The saved point is later looked up in group 0 of this cached list, so the test waits
        // until the list exists.
        TestEnv.waitFor(() -> JiluSpUtils.getLoginUserGroupList() != null);
        main.findViewById(R.id.sl_advance).performClick();
        PoiKeywordSearchActivity screen = Robolectric.buildActivity(PoiKeywordSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        search(screen, "雷峰");
        RecyclerView rv = screen.findViewById(R.id.rv_content);
        // row waits for the first result to be bound, so the count asserted next is already
        // settled.
        TextView name = PointsEnv.row(rv, 0).findViewById(R.id.tv_name);
        assertEquals(1, PointsEnv.count(rv));
        assertEquals("雷峰塔", name.getText().toString());

        PointsEnv.row(rv, 0).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        JiluAddPointActivity add = TestEnv.open(JiluAddPointActivity.class, intent);
        assertEquals("预存位置", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
        add.findViewById(R.id.bt_save).performClick();
        TestEnv.waitFor(add::isFinishing);

        // The stored name is the full geocoded address rather than the place's own name.
        List<Point> saved = HomeTestSupport.groupPoints(main, JiluSpUtils.getLoginUserGroupList().get(0).getId());
        assertEquals("杭州市西湖区南山路15号", saved.get(0).getName());
        // Latitude is compared with a tolerance of 1e-9 against the value seeded in setUp.
        assertEquals(30.231, saved.get(0).getLatitude(), 1e-9);
        assertEquals("南山路", saved.get(0).getStreet());
    }

    @Test
    public void emptyKeywordIsRefused() {
        PoiKeywordSearchActivity screen = TestEnv.open(PoiKeywordSearchActivity.class);
        // Two spaces must get the same refusal an empty keyword would.
        search(screen, "  ");
        assertEquals("请输入地点关键字", ShadowToast.getTextOfLatestToast());
    }
}
