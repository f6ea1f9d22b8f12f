/*
 * Tests the public point detail screen against the stub server. publicPoint() creates each point
 * under an owner login, and the tests usually view it under a second login. open() fires start()
 * and opens the intent it records. The tests cover the shown fields, the image viewer, handing the
 * point's coordinates to a map app, taps made before loading ends, like and collect, and comments
 * with replies and likes, where deletion is offered only for the viewer's own comment. Outcomes
 * are checked on screen and by reading data back through JiluBiz or PointsEnv.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovio.ui.widget.CommonTitleView;
import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Collect;
import com.norlevo.jilu.entity.CommonComment;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.model.AddCommonCommentParam;
import com.norlevo.jilu.model.AddPointParam;
import com.norlevo.jilu.model.GetListCollectParam;
import com.norlevo.jilu.model.GetPageBaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.norlevo.jilu.func.point.PointsEnv.count;
import static com.norlevo.jilu.func.point.PointsEnv.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluOpenPointDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
    }

    private static JiluOpenPointDetailActivity open(Activity from, long pointId) {
        // start() only records the intent on from; the activity is then created from that recorded
        // intent.
        JiluOpenPointDetailActivity.start(from, pointId);
        return TestEnv.open(JiluOpenPointDetailActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Leaves the owner logged in, so a caller that views the point as someone else must log in
     * again; openType 1 is the type later shown as 美食.
     */
    private static Point publicPoint(String ownerPhone, String name, int images) throws Exception {
        Activity owner = PointsEnv.host();
        TestEnv.login(owner, ownerPhone);
        AddPointParam p = PointsEnv.param(name, 0, 1);
        p.openType = 1;
        return PointsEnv.add(owner, p, images);
    }

    /** Writes in the single-input dialog the last tap opened, once its keyboard is up. */
    private static void write(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ((EditText) dialog.findViewById(com.belrovio.ui.R.id.et_input)).setText(content);
        // Confirm submits the text; callers then poll until the new comment row appears.
        dialog.findViewById(com.belrovio.ui.R.id.btn_confirm).performClick();
    }

    @Test
    public void showsPointViewsPicturesAndNavigates() throws Exception {
        // The point is owned by one login and viewed by another, so the screen shows another
        // user's point.
        Point pt = publicPoint("13916000001", "断桥", 2);
        Activity me = PointsEnv.host();
        TestEnv.login(me, "13916000002");
        JiluOpenPointDetailActivity act = open(me, pt.getId());

        TestEnv.waitFor(() -> "断桥".equals(text(act, R.id.tv_point_name)));
        assertEquals(pt.getUser().getNickname(), text(act, R.id.tv_user_name));
        assertEquals("美食", text(act, R.id.tv_open_type));
        assertEquals("杭州", text(act, R.id.tv_city));
        assertTrue(text(act, R.id.tv_point_location).contains("北山街断桥"));

        RecyclerView img = act.findViewById(R.id.rv_img);
        // Tapping the second image opens the viewer with every image URL; these start with http
        // because the images were saved to the server.
        row(img, 1).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        List<String> urls = view.getStringArrayListExtra("images");
        assertEquals(2, urls.size());
        assertTrue(urls.get(1), urls.get(1).startsWith("http"));
        JiluImagesDetailActivity viewer = TestEnv.open(JiluImagesDetailActivity.class, view);
        assertEquals("2/2", text(viewer, R.id.tv_vp_num));
        // The viewer starts on the tapped index 1, shown as 2/2.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_content)).getCurrentItem());

        // Registers a map app as installed so the title bar's navigation dialog offers it;
        // choosing it starts an intent whose data holds the point's coordinates.
        PointsEnv.installMapApp(act, "com.autonavi.minimap");
        ((CommonTitleView) act.findViewById(R.id.ctv)).getTv_right().performClick();
        ShadowDialog.getLatestDialog().findViewById(com.belrovio.ui.R.id.tv_gaode).performClick();
        String uri = shadowOf(act).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.contains("dlat=" + PointsEnv.LAT + "&dlon=" + PointsEnv.LON));
    }

    @Test
    public void tapsBeforeThePointLoadedDoNothing() throws Exception {
        // Only create() runs here, so the load has not finished and the name field is still empty
        // when the title-bar action and the comment entry are tapped.
        Point pt = publicPoint("13916000003", "雷峰塔", 0);
        Activity me = PointsEnv.host();
        JiluOpenPointDetailActivity.start(me, pt.getId());
        ActivityController<JiluOpenPointDetailActivity> c =
                Robolectric.buildActivity(JiluOpenPointDetailActivity.class, shadowOf(me).getNextStartedActivity()).create();
        JiluOpenPointDetailActivity act = c.get();
        assertEquals("", text(act, R.id.tv_point_name));
        ((CommonTitleView) act.findViewById(R.id.ctv)).getTv_right().performClick();
        act.findViewById(R.id.ll_write_comment).performClick();
        // Running the rest of the lifecycle lets the load finish; the taps made earlier must
        // neither crash nor block it.
        c.start().resume().visible();
        TestEnv.waitFor(() -> "雷峰塔".equals(text(act, R.id.tv_point_name)));
        c.pause().stop().destroy();
    }

    @Test
    public void likeAndCollect() throws Exception {
        Point pt = publicPoint("13916000004", "灵隐寺", 0);
        Activity me = PointsEnv.host();
        User u = TestEnv.login(me, "13916000005");
        JiluOpenPointDetailActivity act = open(me, pt.getId());
        // The label reads 收藏 in its not-collected state, which also shows that the point has
        // loaded.
        TestEnv.waitFor(() -> "收藏".equals(text(act, R.id.tv_collect_label)));

        act.findViewById(R.id.iv_like_num).performClick();
        TestEnv.waitFor(() -> "1".equals(text(act, R.id.tv_like_num)));
        assertEquals(1, (int) PointsEnv.get(me, pt.getId()).getLikeNum());

        act.findViewById(R.id.ll_collect).performClick();
        TestEnv.waitFor(() -> "已收藏".equals(text(act, R.id.tv_collect_label)));
        // Collecting stores exactly one record for this user and point.
        assertEquals(1, collects(me, u.getId(), pt.getId()).size());
    }

    @Test
    public void commentReplyLikeAndDeleteOnlyMine() throws Exception {
        Point pt = publicPoint("13916000006", "苏堤", 0);
        AddCommonCommentParam c = new AddCommonCommentParam();
        // A comment is keyed by the string "point" followed by the point id.
        c.elementId = "point" + pt.getId();
        c.fromId = pt.getUserId();
        c.fromNickname = pt.getUser().getNickname();
        c.content = "主人的话";
        Activity me = PointsEnv.host();
        // The owner's comment is added before the viewer logs in, so it does not count as the
        // viewer's own.
        BizCall.<CommonComment>call(l -> JiluBiz.addCommonComment(me, false, c, l));
        TestEnv.login(me, "13916000007");
        JiluOpenPointDetailActivity act = open(me, pt.getId());
        RecyclerView rv = act.findViewById(R.id.rv_comment);
        TestEnv.waitFor(() -> count(rv) == 1);

        act.findViewById(R.id.ll_write_comment).performClick();
        write("风景很好");
        TestEnv.waitFor(() -> count(rv) == 2);
        // New comments go to the top, so row 0 holds the viewer's comment.
        assertEquals("风景很好", ((TextView) row(rv, 0).findViewById(R.id.tv_content)).getText().toString());

        row(rv, 1).findViewById(R.id.tv_reply).performClick();
        write("同意");
        // After the reply there are three rows: the owner's comment moves to row 1, and the reply,
        // which names the owner in tv_nickname2, is row 2.
        TestEnv.waitFor(() -> count(rv) == 3);
        assertEquals("主人的话", ((TextView) row(rv, 1).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(pt.getUser().getNickname(), ((TextView) row(rv, 2).findViewById(R.id.tv_nickname2)).getText().toString());

        row(rv, 1).findViewById(R.id.ll_like).performClick();
        TestEnv.waitFor(() -> "1".equals(((TextView) row(rv, 1).findViewById(R.id.tv_like)).getText().toString()));

        // Long-pressing the owner's comment must open no dialog, so the latest alert dialog stays
        // the same object.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(rv, 1).performLongClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // Long-pressing the viewer's own reply offers deletion as item 0.
        row(rv, 2).performLongClick();
        PointsEnv.pickItem(0);
        TestEnv.waitFor(() -> count(rv) == 2);
        // Three comments were added and one deleted, so the server's count is 2.
        assertEquals(2, (int) PointsEnv.get(me, pt.getId()).getCommentNum());
    }

    /**
     * Reads collects for one user and point straight from the business layer and returns the list
     * from the reply page.
     */
    static List<Collect> collects(Activity a, long userId, Long pointId) {
        GetListCollectParam q = new GetListCollectParam();
        q.userId = userId;
        q.pointId = pointId;
        return BizCall.<GetPageBaseModel<Collect>>call(l -> JiluBiz.getListCollect(a, false, q, l)).list;
    }
}
