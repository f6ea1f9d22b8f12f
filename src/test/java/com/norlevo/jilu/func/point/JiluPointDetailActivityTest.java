/*
 * Checks that the point detail screen, opened through its start method on a freshly added point,
 * shows what was saved. The point is added with isOften 1, openStatus 0 and two generated images,
 * so the often checkbox must be checked and the image list must hold two items. The name field is
 * waited on because it fills in only after loading, and the default group label is then read
 * directly.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.entity.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluPointDetailActivityTest {

    @Test
    public void showsMyPointWhenStarted() throws Exception {
        Activity host = PointsEnv.host();
        TestEnv.login(host, "13916100001");
        Point pt = PointsEnv.add(host, PointsEnv.param("外婆家", 1, 0), 2);

        JiluPointDetailActivity.start(host, pt.getId());
        JiluPointDetailActivity act = TestEnv.open(JiluPointDetailActivity.class, shadowOf(host).getNextStartedActivity());
        TextView name = act.findViewById(R.id.et_point_name);
        TestEnv.waitFor(() -> "外婆家".equals(name.getText().toString()));
        assertEquals("默认分组", ((TextView) act.findViewById(R.id.tv_group)).getText().toString());
        assertTrue(((CheckBox) act.findViewById(R.id.cb_often)).isChecked());
        assertEquals(2, PointsEnv.count(act.findViewById(R.id.rv_img)));
    }
}
