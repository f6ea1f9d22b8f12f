/*
 * Checks where the splash screen leads on start. setUp starts the stub server and grants the
 * splash permissions up front, so no permission request comes into play. The tests cover first
 * start with the consent dialog (opening the protocol link, then accepting), declining, a stored
 * user the server knows, and a stored user it doesn't know. nextScreen reduces each routing check
 * to the class name of the single screen started.
 */
package com.norlevo.jilu.func.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belrovio.ui.activity.webview.HybridWebviewActivity;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.app.Global;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.login.JiluLoginActivity;
import com.norlevo.jilu.func.main.JiluMainActivity;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RSplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.permissions);
    }

    private static String nextScreen(Activity activity) {
        // Waits for a started activity, takes it, and then requires that no other started activity
        // is queued behind it.
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        return next.getComponent().getClassName();
    }

    @Test
    public void firstStartAsksConsentThenGoesToLogin() {
        RSplashActivity activity = TestEnv.open(RSplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_protocol).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(HybridWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The protocol link opens the web screen, whose parameter must contain the base URL
        // followed by the protocol page path.
        assertTrue(web.getStringExtra(HybridWebviewActivity.PARAM_KEY).contains(Global.BASE_URL + "fs/jilu/jilu_protocol.html"));
        dialog.findViewById(R.id.tv_yes).performClick();
        // Accepting stores the consent flag before the splash moves on to login.
        assertTrue(JiluSpUtils.getAcceptProtocol());
        assertEquals(JiluLoginActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void declineClosesTheApp() {
        RSplashActivity activity = TestEnv.open(RSplashActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        assertTrue(activity.isFinishing());
        // Declining finishes the splash and leaves the consent flag false.
        assertFalse(JiluSpUtils.getAcceptProtocol());
    }

    @Test
    public void loggedInUserAutoLogsInToMain() throws Exception {
        // Consent is stored in advance so no dialog appears; logging in through the login screen
        // stores the user the splash later reads.
        JiluSpUtils.putAcceptProtocol(true);
        TestEnv.login(TestEnv.open(JiluLoginActivity.class), "13900000011");
        RSplashActivity activity = TestEnv.open(RSplashActivity.class);
        assertEquals(JiluMainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void unknownStoredUserGoesToLogin() {
        JiluSpUtils.putAcceptProtocol(true);
        // A stored user whose id the server does not know must be sent to login rather than to the
        // main screen.
        User stale = new User();
        stale.setId(987654321L);
        JiluSpUtils.putLoginUser(stale);
        RSplashActivity activity = TestEnv.open(RSplashActivity.class);
        assertEquals(JiluLoginActivity.class.getName(), nextScreen(activity));
    }
}
