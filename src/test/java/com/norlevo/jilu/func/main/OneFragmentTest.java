/*
 * Checks the home map: it centres on the device location at zoom 18, turns the location marker by
 * compass readings, follows new fixes until the map is touched, recentres and zooms one step at a
 * time on the buttons, and keeps the chosen map layer in the user's config across screens. Camera
 * and map type are read back from private fields of the fragment's AMap through reflection.
 */
package com.norlevo.jilu.func.main;

import android.app.Dialog;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.TestGeocoder;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class OneFragmentTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.setUp();
    }

    /**
     * Reads the private camera field by reflection, so it depends on that field name in the AMap
     * object.
     */
    private static CameraPosition camera(OneFragment home) {
        return ReflectionHelpers.getField(home.aMap, "camera");
    }

    @Test
    public void mapFollowsMeWithCompassUntilTouched() throws Exception {
        HomeTestSupport.locate(30.0, 120.0);
        JiluMainActivity main = HomeTestSupport.openMain("13960000601");
        OneFragment home = main.oneFragment;
        // locationMarker stays null until the first fix has been handled.
        TestEnv.waitFor(() -> home.locationMarker != null);
        assertEquals(new LatLng(30.0, 120.0), camera(home).target);
        assertEquals(18f, camera(home).zoom, 0);

        Sensor compass = HomeTestSupport.sensorManager().getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // An orientation reading with azimuth 90 must turn the marker to 270, which is 360 − 90.
        shadowOf(HomeTestSupport.sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[]{90, 0, 0}).setTimestamp(1).build(), compass);
        assertEquals(270f, (float) ReflectionHelpers.getField(home.locationMarker, "rotateAngle"), 0);

        // While the map is untouched, the camera follows a new fix.
        HomeTestSupport.locate(30.001, 120.001);
        TestEnv.waitFor(() -> camera(home).target.equals(new LatLng(30.001, 120.001)));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the map stops following: the marker moves to the next fix but
        // the camera stays on the previous one.
        main.findViewById(R.id.map).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        HomeTestSupport.locate(30.002, 120.002);
        TestEnv.waitFor(() -> home.locationMarker.getPosition().equals(new LatLng(30.002, 120.002)));
        assertEquals(new LatLng(30.001, 120.001), camera(home).target);

        // The my-location button recentres on the latest fix; the plus and minus buttons step the
        // zoom by one, 18 to 19 and back to 18.
        main.findViewById(R.id.iv_my_location).performClick();
        assertEquals(new LatLng(30.002, 120.002), camera(home).target);
        main.findViewById(R.id.btn_my_location_jia).performClick();
        assertEquals(19f, camera(home).zoom, 0);
        main.findViewById(R.id.btn_my_location_jian).performClick();
        assertEquals(18f, camera(home).zoom, 0);
    }

    @Test
    public void mapLayerIsKeptInMyConfig() throws Exception {
        // The layer dialog first marks the normal map as current; picking night stores 夜景地图 as
        // mapType in the login user's config and switches the AMap to MAP_TYPE_NIGHT.
        JiluMainActivity main = HomeTestSupport.openMain("13960000701");
        main.findViewById(R.id.btn_layer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_normal).getVisibility());
        dialog.findViewById(R.id.item_night).performClick();
        TestEnv.waitFor(() -> "夜景地图".equals(JiluSpUtils.getLoginUser().getUserConfig().getMapType()));
        assertEquals(AMap.MAP_TYPE_NIGHT, (int) ReflectionHelpers.getField(main.oneFragment.aMap, "mapType"));

        // A second main screen for the same account must start on the night map, taken from the
        // stored config.
        JiluMainActivity again = HomeTestSupport.openMain("13960000701");
        assertEquals(AMap.MAP_TYPE_NIGHT, (int) ReflectionHelpers.getField(again.oneFragment.aMap, "mapType"));
    }
}
