package com.norlevo.jilu.func.splash;

import android.app.Dialog;
import android.content.Intent;

import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.login.JiluLoginActivity;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RSplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.permissions);
    }

    @Test
    public void firstStartAsksConsentThenGoesToLogin() {
        RSplashActivity activity = Robolectric.buildActivity(RSplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.tv_yes).performClick();
        assertTrue(JiluSpUtils.getAcceptProtocol());
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JiluLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
