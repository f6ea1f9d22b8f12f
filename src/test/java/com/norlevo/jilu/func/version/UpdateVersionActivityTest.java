/*
 * Drives the version check and update download through Robolectric: each test logs in, opens the
 * settings screen, taps the version-check row and waits for the update dialog, then follows the
 * intents it starts and the progress label of UpdateVersionActivity. setUp brings up the shared
 * test backend before each test. The forced-update test points the static Global.BASE_URL at its
 * own loopback HTTP server for the check and puts the backend URL back in a finally block, since
 * the field outlives the test. The failure test skips the dialog and opens UpdateVersionActivity
 * directly with a config whose download it expects to fail.
 */
package com.norlevo.jilu.func.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.app.Global;
import com.norlevo.jilu.biz.JiluVersionConfig;
import com.norlevo.jilu.func.other.OtherActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionActivityTest {
    /**
     * Set by openSettings, so checkVersion may only run after it.
     */
    OtherActivity other;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
    }

    private void openSettings(String phone) throws Exception {
        // The login runs on a bare host Activity, and only afterwards is the settings screen
        // created.
        TestEnv.login(TestEnv.open(Activity.class), phone);
        other = TestEnv.open(OtherActivity.class);
    }

    private AlertDialog checkVersion() {
        other.findViewById(R.id.rl_version_check).performClick();
        // ProgressDialog is a subclass of AlertDialog, so while the check is loading, the latest
        // alert dialog can be a progress dialog. The wait skips it and ends only on a non-progress
        // dialog that is showing.
        TestEnv.waitFor(() -> {
            Dialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateDownloadsAndInstallsTheApk() throws Exception {
        openSettings("13924000001");
        AlertDialog dialog = checkVersion();
        // The ordinary update dialog can be dismissed, unlike the forced one below.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the click, so the started activity is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(other).getNextStartedActivity();
        assertEquals(UpdateVersionActivity.class.getName(), intent.getComponent().getClassName());

        UpdateVersionActivity update = TestEnv.open(UpdateVersionActivity.class, intent);
        TextView progress = update.findViewById(R.id.tv_progress);
        // Waits until the label reads 100% and an activity has been started. Peeking leaves that
        // intent in place for getNextStartedActivity below.
        TestEnv.waitFor(() -> progress.getText().toString().equals("正在下载：100%")
                && shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The rl_1 row opens the download web page as a VIEW intent on its URL.
        update.findViewById(R.id.rl_1).performClick();
        Intent page = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("download/index.html"));
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        // Kept so that Global.BASE_URL can be restored in the finally block.
        String backend = TestEnv.server().baseUrl();
        JiluVersionConfig forced = new JiluVersionConfig();
        forced.newVersion = "v9.0";
        forced.content = "必须更新";
        forced.isForce = "true";
        forced.appUrl = backend + "app/jilu.apk";
        forced.appName = "jilu_v9.0.apk";
        byte[] json = new Gson().toJson(forced).getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port on the loopback address, and a backlog of 0
        // takes the system default.
        HttpServer versionHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path answers 200 with the same JSON body, so whichever endpoint the version check
        // calls gets the forced config.
        versionHost.createContext("/", ex -> {
            ex.sendResponseHeaders(200, json.length);
            ex.getResponseBody().write(json);
            ex.close();
        });
        versionHost.start();
        try {
            openSettings("13924000002");
            // Switched only after openSettings, so the login still reaches the shared backend and
            // only the version check goes to versionHost.
            Global.BASE_URL = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + versionHost.getAddress().getPort() + "/";
            AlertDialog dialog = checkVersion();
            assertFalse(shadowOf(dialog).isCancelable());
            // Declining a forced update must close the settings screen.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(other.isFinishing());
        } finally {
            // Stops without delay and restores the static URL even when an assertion failed, so
            // later tests reach the backend again.
            versionHost.stop(0);
            Global.BASE_URL = backend;
        }
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port on which, very likely,
        // nothing is listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String missing = TestEnv.server().baseUrl() + "app/jilu_v9.0.apk";
        // Covers one failure answered by a running server and one where no server answers at all.
        // Each case opens a fresh UpdateVersionActivity.
        for (String appUrl : new String[]{missing, "http://127.0.0.1:" + closedPort + "/"}) {
            JiluVersionConfig config = new JiluVersionConfig();
            config.appUrl = appUrl;
            config.appName = "jilu_v9.0.apk";
            UpdateVersionActivity update = TestEnv.open(UpdateVersionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UpdateVersionActivity.class).putExtra("config", config));
            TextView progress = update.findViewById(R.id.tv_progress);
            TestEnv.waitFor(() -> progress.getText().toString().equals("下载失败"));
            // After a failed download, no install activity may be started.
            assertNull(shadowOf(update).getNextStartedActivity());
        }
    }
}
