/*
 * Checks shake-to-save on the home screen: an accelerometer event is sent to the registered
 * listeners, and the app vibrates, plays a sound, saves the current location as a point in the
 * user's shake group and names the group in a dialog. Setup gives every media source a 500 ms
 * length, registers a geocoder entry for a place and puts the device at those coordinates. The
 * other tests cover a location with no geocoded city, where a waiting thread must end with the
 * screen, and an account whose shake group was deleted, which gets a refusal toast.
 */
package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.widget.TextView;

import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.TestGeocoder;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.model.DeleteGroupParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class ShakeSaveTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.setUp();
        // Every data source reports a 500 ms length, so a MediaPlayer created for the shake sound
        // has media info to prepare with.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Maps the coordinates located just below to a city, street and address; the city ends up
        // on the saved point.
        TestGeocoder.place("断桥", 30.258, 120.152, "杭州市", "北山街", "杭州市西湖区北山街1号");
        HomeTestSupport.locate(30.258, 120.152);
    }

    /**
     * Sends one accelerometer reading of x 25, y 4, z 9.8 at timestamp 1; z carries gravity for a
     * phone lying flat, and the 25 on x is the jolt the shake listener has to notice.
     */
    private static void shake() {
        SensorManager sm = HomeTestSupport.sensorManager();
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{25, 4, 9.8f}).setTimestamp(1).build(), acc);
    }

    @Test
    public void shakeSavesHereIntoMyShakeGroup() throws Exception {
        AtomicBoolean played = new AtomicBoolean();
        // Sets played once any MediaPlayer is created, which is how the test observes the sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.set(true));
        JiluMainActivity main = HomeTestSupport.openMain("13960000901");
        // Waits until the group list is cached before shaking, since the save needs the shake
        // group.
        TestEnv.waitFor(() -> JiluSpUtils.getLoginUserGroupList() != null);
        shake();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The shake vibrates for 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        // The result dialog appears asynchronously, so the wait ends only once a dialog with
        // tv_content exists.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("已保存至：默认分组", ((TextView) done.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(played.get());

        // The point is looked up in the group named by the user config's shake group id: one point
        // named 摇一摇, with the geocoded city and the located latitude.
        Long shakeGroupId = JiluSpUtils.getLoginUser().getUserConfig().getShakeGroupId();
        List<Point> points = HomeTestSupport.groupPoints(main, shakeGroupId);
        assertEquals(1, points.size());
        assertEquals("摇一摇", points.get(0).getName());
        assertEquals("杭州市", points.get(0).getCity());
        assertEquals(30.258, points.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void shakeWaitingForACityEndsWithTheScreen() throws Exception {
        TestGeocoder.places.clear(); // a position without an address: no city comes
        TestEnv.login(TestEnv.open(Activity.class), "13960000903");
        // Built by hand to keep the controller, so the test can pause, stop and destroy the screen
        // below.
        ActivityController<JiluMainActivity> main = Robolectric.buildActivity(JiluMainActivity.class).setup();
        TestEnv.waitFor(() -> JiluSpUtils.getLoginUserGroupList() != null);
        shake();
        // Right after the shake, a thread whose class is nested in OneFragment must be alive
        // waiting for a city; after destroy, waitFor polls until none is left.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(ShakeSaveTest::waitsForCity));
        main.pause().stop().destroy();
        TestEnv.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(ShakeSaveTest::waitsForCity));
    }

    /**
     * Matches by class name only, so any nested or anonymous class of OneFragment, such as
     * OneFragment$1, counts.
     */
    private static boolean waitsForCity(Thread t) {
        return t.getClass().getName().startsWith(OneFragment.class.getName() + "$");
    }

    @Test
    public void shakeWithoutShakeGroupIsRefused() throws Exception {
        Activity a = TestEnv.open(Activity.class);
        User user = TestEnv.login(a, "13960000902");
        // Deletes the account's shake group through JiluBiz before the main screen opens for the
        // same account.
        DeleteGroupParam param = new DeleteGroupParam();
        param.userId = user.getId();
        param.groupId = user.getUserConfig().getShakeGroupId();
        BizCall.<String>call(l -> JiluBiz.deleteGroup(a, false, param, l));

        HomeTestSupport.openMain("13960000902");
        shake();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start of the toast text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("很抱歉，未找到默认分组"));
    }
}
