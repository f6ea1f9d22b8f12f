package com.norlevo.jilu.func.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.login.JiluLoginActivity;
import com.norlevo.jilu.func.other.OtherActivity;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluMainActivityTest {
    JiluMainActivity main;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
    }

    private void open(String phone) throws Exception {
        TestEnv.login(TestEnv.open(JiluLoginActivity.class), phone);
        JiluMainActivity.userRemainPn = 0;
        main = TestEnv.open(JiluMainActivity.class);
        main.findViewById(R.id.tv_tab_me).performClick();
        TextView remain = main.findViewById(R.id.tv_remain_point_num);
        TestEnv.waitFor(() -> JiluMainActivity.userRemainPn > 0 && remain.getText().length() > 0);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutFromMeTab() throws Exception {
        open("13900000021");
        main.findViewById(R.id.rl_logout).performClick();
        confirm();
        assertFalse(JiluSpUtils.isLogin());
        assertEquals(JiluLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutFromSettingsClosesEveryScreen() throws Exception {
        open("13900000022");
        OtherActivity settings = TestEnv.open(OtherActivity.class);
        settings.findViewById(R.id.rl_logout).performClick();
        confirm();
        assertFalse(JiluSpUtils.isLogin());
        assertTrue(main.isFinishing() && settings.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JiluLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void shareToQqAddsExperience() throws Exception {
        open("13900000023");
        int expBefore = JiluSpUtils.getLoginUser().getUserLevel().getCurrentExp();
        main.findViewById(R.id.rl_share).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        TestEnv.waitFor(() -> JiluSpUtils.getLoginUser().getUserLevel().getCurrentExp() > expBefore);
    }
}
