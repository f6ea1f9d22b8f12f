/*
 * Drives the feedback screens: a logged-in user reaches JiluFeedback2Activity from the settings
 * screen's feedback row, picks a type, and submits text that must not be empty. Robolectric only
 * records started activities, so openFeedback checks the recorded intent and then opens the screen
 * with it.
 */
package com.norlevo.jilu.func.feedback;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.other.OtherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluFeedback2ActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
    }

    private Activity openFeedback(String phone) throws Exception {
        // A bare Activity is enough as the context for logging in.
        TestEnv.login(TestEnv.open(Activity.class), phone);
        OtherActivity other = TestEnv.open(OtherActivity.class);
        other.findViewById(R.id.rl_feedback).performClick();
        Intent intent = shadowOf(other).getNextStartedActivity();
        assertEquals(JiluFeedback2Activity.class.getName(), intent.getComponent().getClassName());
        return TestEnv.open(JiluFeedback2Activity.class, intent);
    }

    /**
     * Both feedback screens use the same ids for the text field and the submit button, so one
     * helper fills and taps either.
     */
    private static void submit(Activity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(text);
        feedback.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void submitFeedbackWithType() throws Exception {
        Activity feedback = openFeedback("13925000001");
        feedback.findViewById(R.id.rl_type).performClick();
        // The type picker is an AlertDialog list, and the chosen item's text is copied into
        // tv_type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("产品bug", ((TextView) feedback.findViewById(R.id.tv_type)).getText().toString());
        submit(feedback, "保存位置时希望能选颜色");
        // The success toast and the closing come after the server replies, so the test waits for
        // finishing before reading the toast.
        TestEnv.waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        Activity feedback = openFeedback("13925000002");
        submit(feedback, "");
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any request: the toast shows at once and the screen stays
        // open.
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void javaFeedbackScreenSubmits() throws Exception {
        TestEnv.login(TestEnv.open(Activity.class), "13925000003");
        Activity twin = TestEnv.open(JiluFeedbackActivity.class);
        submit(twin, "Java 版反馈页");
        TestEnv.waitFor(twin::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
    }
}
