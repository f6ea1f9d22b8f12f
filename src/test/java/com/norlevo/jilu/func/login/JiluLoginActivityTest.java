/*
 * Drives JiluLoginActivity against the test server. One path is phone plus SMS code, with the code
 * read back from the server that issued it; the other is the QQ and Weibo buttons, which reach the
 * main screen with nothing typed. A successful login must start JiluMainActivity, finish the login
 * screen and leave JiluSpUtils reporting a logged-in user.
 */
package com.norlevo.jilu.func.login;

import android.content.Intent;
import android.widget.EditText;

import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.main.JiluMainActivity;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.JiluServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluLoginActivityTest {
    /**
     * Kept so a test can read the verification code the server issued for a phone.
     */
    JiluServer server;
    JiluLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        activity = TestEnv.open(JiluLoginActivity.class);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void assertOpensMain() {
        // The main screen starts only after the server answers, so the test waits until a start
        // has been recorded before taking it.
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JiluMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(JiluSpUtils.isLogin());
    }

    @Test
    public void phoneAndSmsCodeRegisterAndOpenMain() {
        type(R.id.et_phone, "13900000001");
        activity.findViewById(R.id.tv_send_code).performClick();
        TestEnv.waitFor(() -> server.verifyCode("13900000001") != null);
        type(R.id.et_code, server.verifyCode("13900000001"));
        activity.findViewById(R.id.btn_login).performClick();
        assertOpensMain();
        // Registration gives the new user a shake group in its config.
        assertNotNull(JiluSpUtils.getLoginUser().getUserConfig().getShakeGroupId());
    }

    @Test
    public void wrongOrMissingCodeIsRefused() throws Exception {
        type(R.id.et_phone, "13900000002");
        activity.findViewById(R.id.btn_login).performClick();
        // Tapping login with no code fails at once, before any request.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_send_code).performClick();
        TestEnv.waitFor(() -> server.verifyCode("13900000002") != null);
        // Picks whichever of two six-digit codes differs from the issued one, so the code typed is
        // certainly wrong.
        String wrong = "000000".equals(server.verifyCode("13900000002")) ? "111111" : "000000";
        type(R.id.et_code, wrong);
        Thread.sleep(1100); // the button ignores a second tap within a second
        activity.findViewById(R.id.btn_login).performClick();
        TestEnv.waitFor(() -> ShadowToast.showedToast("验证码错误！"));
        assertFalse(JiluSpUtils.isLogin());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void qqLoginGoesThroughThirdLogin() {
        activity.findViewById(R.id.tv_qq_login).performClick();
        assertOpensMain();
    }

    @Test
    public void weiboLoginGoesThroughThirdLogin() {
        activity.findViewById(R.id.tv_weibo_login).performClick();
        assertOpensMain();
    }
}
