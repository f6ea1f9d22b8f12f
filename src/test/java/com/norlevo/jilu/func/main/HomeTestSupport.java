package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.TestGeocoder;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.func.splash.JiluSplashActivity;
import com.norlevo.jilu.model.GetPointListByGroupIdParam;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device with a position, an address for it, sensors, and a user on the main screen.
 */
public final class HomeTestSupport {
    /**
     * Starts at the current time; each position gets a strictly later time than the one before,
     * even within one millisecond.
     */
    private static long clock = System.currentTimeMillis();

    private HomeTestSupport() {
    }

    /** Backend, permissions, compass and accelerometer, a fresh position state. */
    public static void setUp() throws Exception {
        TestEnv.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.permissions);
        // The geocoder's places are static, so clear those left by an earlier test.
        TestGeocoder.places.clear();
        SensorManager sm = sensorManager();
        // The shadow sensor manager reports only sensors added to it.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // These statics outlive a test, so reset them; MIN_VALUE marks a slot count not yet
        // loaded.
        OneFragment.curLatitude = OneFragment.curLongitude = 0;
        OneFragment.curCity = null;
        // openMain waits for the main screen to replace this value.
        JiluMainActivity.userRemainPn = Integer.MIN_VALUE;
    }

    public static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The device is now at lat/lon. */
    public static void locate(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // A fix accurate to 5 metres.
        l.setAccuracy(5);
        l.setTime(++clock);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only sets the last known GPS fix; no listener is called from here.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Logs the phone in and opens the main screen; waits for its count of free point slots. */
    public static JiluMainActivity openMain(String phone) throws Exception {
        TestEnv.login(TestEnv.open(Activity.class), phone);
        JiluMainActivity main = TestEnv.open(JiluMainActivity.class);
        // The count is set once the server has answered, so MIN_VALUE means still loading.
        TestEnv.waitFor(() -> JiluMainActivity.userRemainPn != Integer.MIN_VALUE);
        return main;
    }

    /** The group's points as the server has them. */
    public static List<Point> groupPoints(Activity activity, Long groupId) {
        GetPointListByGroupIdParam param = new GetPointListByGroupIdParam();
        param.groupId = groupId;
        return BizCall.<List<Point>>call(l -> JiluBiz.getPointListByGroupId(activity, false, param, l));
    }
}
