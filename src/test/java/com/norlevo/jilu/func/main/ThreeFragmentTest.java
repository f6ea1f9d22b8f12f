/*
 * Walks through group management in ThreeFragment hosted by MyOneFragmentActivity: a new account
 * starts with one default group, a group is added and then renamed through JiluAddGroupActivity,
 * pinned to the top, and finally deleted, which must also delete the points in it. The list is
 * checked by reading group names from the laid-out rows in order. Edits happen on a separate
 * activity, so the group screen is paused and resumed before the list is checked, as returning
 * from that screen would do.
 */
package com.norlevo.jilu.func.main;

import com.norlevo.jilu.func.point.PointsEnv;
import com.norlevo.jilu.model.AddPointParam;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.base.MyOneFragmentActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.func.group.JiluAddGroupActivity;
import com.norlevo.jilu.model.GetPointList3Param;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreeFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
    }

    @Test
    public void addRenamePinAndDeleteAGroupWithItsPoints() throws Exception {
        Activity host = TestEnv.open(Activity.class);
        TestEnv.login(host, "13930000001");
        MyOneFragmentActivity.start(host, ThreeFragment.class);
        // MyOneFragmentActivity.start records an intent on the host, and the group screen is built
        // from that intent.
        ActivityController<MyOneFragmentActivity> screen =
                Robolectric.buildActivity(MyOneFragmentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        Activity groups = screen.get();
        RecyclerView rv = groups.findViewById(com.belrovio.ui.R.id.rv_content);
        TestEnv.waitFor(() -> rows(rv).equals(Arrays.asList("默认分组")));

        groups.findViewById(R.id.rl_add_group).performClick();
        // An empty old name means the editor opens blank for a new group.
        editGroup(groups, "", "旅行");
        screen.pause().resume();
        TestEnv.waitFor(() -> rows(rv).equals(Arrays.asList("默认分组", "旅行")));

        // Long-presses row 1 and picks item 1, which opens the editor with the current name filled
        // in.
        menu(rv, 1, 1);
        editGroup(groups, "旅行", "旅游");
        // The rename already shows in the cached group list before the screen reloads.
        assertTrue(JiluSpUtils.getLoginUserGroupList().stream().anyMatch(g -> "旅游".equals(g.getName())));
        screen.pause().resume();
        TestEnv.waitFor(() -> rows(rv).equals(Arrays.asList("默认分组", "旅游")));

        // Item 0 on row 1 moves 旅游 above 默认分组.
        menu(rv, 1, 0);
        TestEnv.waitFor(() -> rows(rv).equals(Arrays.asList("旅游", "默认分组")));

        Group trip = JiluSpUtils.getLoginUserGroupList().stream().filter(g -> "旅游".equals(g.getName())).findFirst().get();
        AddPointParam param = PointsEnv.param("山顶", 0, 0);
        param.groupId = trip.getId();
        Point pt = PointsEnv.add(host, param, 0);
        // Item 2 deletes row 0, now 旅游, once button1, the positive button, confirms.
        menu(rv, 0, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOn(android.R.id.button1);
        TestEnv.waitFor(() -> rows(rv).equals(Arrays.asList("默认分组")));
        // Searching the user's points for 山顶 must return nothing once its group is gone.
        GetPointList3Param q = new GetPointList3Param();
        q.userId = pt.getUserId();
        q.name = "山顶";
        assertTrue(BizCall.<List<Point>>call(l -> JiluBiz.getPointList3(host, false, q, l)).isEmpty());
    }

    /**
     * Reads only laid-out children, which covers every row in lists this short.
     */
    private static List<String> rows(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_group_name)).getText().toString());
        }
        return names;
    }

    /**
     * Long-presses the child at index row and picks item from the menu dialog that opens.
     */
    private static void menu(RecyclerView rv, int row, int item) {
        rv.getChildAt(row).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Opens the editor from the intent the last click started, waits until its name field shows
     * oldName, saves newName and waits for the editor to finish.
     */
    private static void editGroup(Activity from, String oldName, String newName) {
        JiluAddGroupActivity edit = Robolectric.buildActivity(JiluAddGroupActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        EditText et = edit.findViewById(R.id.et_group_name);
        TestEnv.waitFor(() -> et.getText().toString().equals(oldName));
        et.setText(newName);
        edit.findViewById(R.id.btn_save).performClick();
        TestEnv.waitFor(edit::isFinishing);
    }
}
