package com.norlevo.jilu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belrovio.net.http.MyCfg2;
import com.norlevo.jilu.app.Global;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.model.SendVerifyCodeParam;
import com.norlevo.jilu.model.VerifyCodeLoginRegisterParam;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.JiluServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend stand-in on this machine, the main looper, a logged-in user.
 */
public final class TestEnv {
    /**
     * One server for the whole sandbox. It is started on first use and kept for later tests.
     */
    private static JiluServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private TestEnv() {
    }

    /**
     * Ends the screens an earlier test left open, starts the backend stand-in once per sandbox and points the app
     * at it. Call it first in @Before.
     */
    public static JiluServer server() throws Exception {
        closeOpened();
        return started();
    }

    private static JiluServer started() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port; baseUrl reports the one chosen.
            server = JiluServer.start(0);
        }
        // Both URL holders are set on every call, so the app's and the library's clients both
        // reach this server.
        Global.BASE_URL = server.baseUrl();
        MyCfg2.BASE_URL = server.baseUrl();
        return server;
    }

    /**
     * Starts a screen as Android would (create, start, resume); it is destroyed when the next test begins, so its
     * timers and subscriptions end with it.
     */
    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        // setup runs the whole launch: create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public static <T extends Activity> T open(Class<T> activityClass) {
        return open(activityClass, null);
    }

    private static void closeOpened() throws InterruptedException {
        for (ActivityController<?> controller : opened) {
            try {
                // Throws if the test already ended the screen; the others are still closed.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already ended by the test
            }
        }
        if (!opened.isEmpty()) {
            // replies to their requests still on the way must not land in this test
            for (int i = 0; i < 10; i++) {
                Thread.sleep(30);
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (RuntimeException ignored) {
                    // a reply for a screen that is gone
                }
            }
        }
        // Cleared so the next call does not try to end these screens again.
        opened.clear();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // A 15-second wall-clock limit, checked between rounds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // idleFor moves the looper clock 50 ms so delayed posts run; the sleep gives network
            // threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Registers or logs in the phone through JiluBiz, as the login screen does, and returns the stored user.
     */
    public static User login(Activity activity, String phone) throws Exception {
        // Calls started(), not server(), so screens the test already opened stay open.
        JiluServer s = started();
        SendVerifyCodeParam sendParam = new SendVerifyCodeParam();
        sendParam.phone = phone;
        BizCall.<String>call(l -> JiluBiz.sendVerifyCode(activity, false, sendParam, l));
        VerifyCodeLoginRegisterParam param = new VerifyCodeLoginRegisterParam();
        param.phone = phone;
        // The code is read from the server rather than received by the phone.
        param.verifyCode = s.verifyCode(phone);
        return BizCall.<User>call(l -> JiluBiz.verifyCodeLoginRegister(activity, false, param, l));
    }
}
