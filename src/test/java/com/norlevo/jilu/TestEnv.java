package com.norlevo.jilu;

import android.app.Activity;
import android.os.Looper;

import com.belrovio.net.http.BizListener;
import com.belrovio.net.http.MyCfg2;
import com.norlevo.jilu.app.Global;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.SendVerifyCodeParam;
import com.norlevo.jilu.model.VerifyCodeLoginRegisterParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.server.JiluServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend stand-in on this machine, the main looper, a logged-in user.
 */
public final class TestEnv {
    private static JiluServer server;

    private TestEnv() {
    }

    /**
     * Starts the backend stand-in once per sandbox and points the app at it.
     */
    public static JiluServer server() throws Exception {
        if (server == null) {
            server = JiluServer.start(0);
        }
        Global.BASE_URL = server.baseUrl();
        MyCfg2.BASE_URL = server.baseUrl();
        return server;
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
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
        JiluServer s = server();
        AtomicBoolean sent = new AtomicBoolean();
        SendVerifyCodeParam sendParam = new SendVerifyCodeParam();
        sendParam.phone = phone;
        JiluBiz.sendVerifyCode(activity, false, sendParam, new BizListener<CommonResp<String>>() {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                sent.set(true);
            }
        });
        waitFor(sent::get);
        VerifyCodeLoginRegisterParam param = new VerifyCodeLoginRegisterParam();
        param.phone = phone;
        param.verifyCode = s.verifyCode(phone);
        JiluBiz.verifyCodeLoginRegister(activity, false, param, new BizListener<CommonResp<User>>() {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
            }
        });
        waitFor(JiluSpUtils::isLogin);
        return JiluSpUtils.getLoginUser();
    }
}
