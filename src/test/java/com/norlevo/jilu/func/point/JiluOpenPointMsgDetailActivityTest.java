/*
 * Drives the point-message detail screen end to end against the stub server from TestEnv. The
 * first test makes two users and has the second one comment on the first user's point. It then
 * opens the screen on that comment, replies, likes, long-presses both rows and follows the header
 * to the point detail screen. The second test makes the point lookup fail and checks that the
 * write-comment entry then leaves no dialog showing. The server is taken before each test so that
 * the second test can switch a failing path on and off.
 */
package com.norlevo.jilu.func.point;

import com.norlevo.jilu.model.AddPointParam;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.entity.CommonComment;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.JiluServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluOpenPointMsgDetailActivityTest {
    private JiluServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
    }

    @Test
    public void threadFromMyMessageReplyLikeDeleteAndOpenThePoint() throws Exception {
        Activity host = TestEnv.open(Activity.class);
        // The other user logs in first and is then logged out, so "me" is the logged-in user when
        // the point is added; PointsEnv.add takes the point's owner from the login user.
        User other = TestEnv.login(host, "13921000002");
        JiluSpUtils.logout();
        User me = TestEnv.login(host, "13921000001");
        AddPointParam param = PointsEnv.param("桥头", 0, 1);
        // With groupId already set, PointsEnv.add skips its own group lookup.
        param.groupId = me.getUserConfig().getShakeGroupId();
        Point pt = PointsEnv.add(host, param, 0);
        CommonComment first = BizCall.comment(host, pt, other, me, null, "风景好");

        JiluOpenPointMsgDetailActivity.start(host, pt.getId(), first.getId());
        // start only fires an intent from host; the screen is built from that intent so it
        // receives the point and comment ids.
        Activity detail = Robolectric.buildActivity(JiluOpenPointMsgDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView name = detail.findViewById(R.id.tv_point_name);
        RecyclerView thread = detail.findViewById(R.id.rv_comment);
        TestEnv.waitFor(() -> "桥头".equals(name.getText().toString()) && contents(thread).equals(Arrays.asList("风景好")));

        thread.getChildAt(0).findViewById(R.id.tv_reply).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Advances the main looper by 300 ms once the reply dialog is up, so delayed main-thread
        // work posted when it opened runs before the text is typed and confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((EditText) input.findViewById(R.id.et_input)).setText("谢谢");
        input.findViewById(R.id.btn_confirm).performClick();
        // The reply comes after the comment it answers, so the thread holds two rows in that
        // order.
        TestEnv.waitFor(() -> contents(thread).equals(Arrays.asList("风景好", "谢谢")));

        thread.getChildAt(0).findViewById(R.id.ll_like).performClick();
        TextView likes = thread.getChildAt(0).findViewById(R.id.tv_like);
        TestEnv.waitFor(() -> "1".equals(likes.getText().toString()));

        // Captured before the long-press; it may be null if no alert has been shown yet, and the
        // check only needs it to be unchanged.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        thread.getChildAt(0).performLongClick();
        // Long-pressing the first row, the other user's comment, must not raise a new alert
        // dialog.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        thread.getChildAt(1).performLongClick();
        // On the second row, my own reply, the long-press gives a list dialog; item 0 is taken and
        // the thread goes back to the single original comment.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestEnv.waitFor(() -> contents(thread).equals(Arrays.asList("风景好")));

        detail.findViewById(R.id.ll_top).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(JiluOpenPointDetailActivity.class.getName(), open.getComponent().getClassName());
        // The cast selects the long overload of assertEquals; getLongExtra falls back to 0 when
        // the extra is missing.
        assertEquals((long) pt.getId(), open.getLongExtra("pointId", 0));
    }

    @Test
    public void writeCommentWaitsForThePoint() throws Exception {
        Activity host = TestEnv.open(Activity.class);
        TestEnv.login(host, "13921000003");
        // From here every request to point/getPoint fails, so the screen never gets its point; the
        // finally block passes null so later tests see a working server.
        server.failPath("point/getPoint");
        try {
            JiluOpenPointMsgDetailActivity.start(host, 1, 0);
            Activity detail = TestEnv.open(JiluOpenPointMsgDetailActivity.class, shadowOf(host).getNextStartedActivity());
            // A toast appearing is taken as the sign that the failed load has been handled.
            TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            detail.findViewById(R.id.ll_write_comment).performClick();
            // No dialog the shadow has recorded may still be showing, so write-comment does
            // nothing while the point is missing.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            server.failPath(null);
        }
    }

    /**
     * Reads tv_content from each row currently attached as a child, in child order; only laid-out
     * rows count, so the expected lists hold only as long as the whole thread fits on screen.
     */
    private static List<String> contents(RecyclerView rv) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            list.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        }
        return list;
    }
}
