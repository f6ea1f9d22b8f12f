// Stands in for the Android device: starts the backend stand-in, then the app's launcher activity under Robolectric, and prints what the screen shows.
package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovio.net.http.MyCfg2;
import com.norlevo.jilu.R;
import com.norlevo.jilu.app.Global;
import com.norlevo.jilu.func.splash.JiluSplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.server.JiluServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Usage: StartApp [phone]. Without a phone: a first start, which shows the consent dialog. With a phone: accept,
 * log in with the SMS code from the server's log, then start the app again as that logged-in user.
 */
public class StartApp {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.phone", args[0]);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        JiluServer server;
        String phone = System.getProperty("start.phone");

        @Test
        public void start() throws Exception {
            server = JiluServer.start(Integer.getInteger("start.port", 8095));
            Global.BASE_URL = server.baseUrl();
            MyCfg2.BASE_URL = server.baseUrl();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.permissions);
            Activity splash = launch();
            show("first start", splash);
            if (phone == null) {
                server.stop();
                return;
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
            Activity login = next(splash);
            show("login screen", login);
            ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
            login.findViewById(R.id.tv_send_code).performClick();
            waitFor(() -> server.verifyCode(phone) != null);
            ((EditText) login.findViewById(R.id.et_code)).setText(server.verifyCode(phone));
            login.findViewById(R.id.btn_login).performClick();
            show("after login", next(login));
            show("second start, logged in", next(launch()));
            server.stop();
        }

        Activity launch() {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            return Robolectric.buildActivity(activityClass(main), main).setup().get();
        }

        Activity next(Activity from) throws Exception {
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            Intent intent = shadowOf(from).getNextStartedActivity();
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            waitFor(() -> false, 2000);
            return activity;
        }

        @SuppressWarnings("unchecked")
        static Class<Activity> activityClass(Intent intent) {
            try {
                return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        static void show(String title, Activity activity) {
            System.out.println("==== " + title + ": " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog]");
                print(dialog.getWindow().getDecorView(), "    ");
            }
        }

        static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : "(" + tv.getHint() + ")";
                if (!text.isEmpty()) {
                    System.out.println(indent + text.replace('\n', ' '));
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent);
                }
            }
        }

        static void waitFor(BooleanSupplier condition) {
            waitFor(condition, 15000);
        }

        static void waitFor(BooleanSupplier condition, long ms) {
            long end = System.currentTimeMillis() + ms;
            while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
