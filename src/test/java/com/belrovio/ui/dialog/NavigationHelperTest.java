/*
 * Robolectric tests of NavigationHelper.showNavigationChooseDialog. install registers fake
 * packages with the shadow package manager so the helper sees them as installed apps. Each test
 * then checks the Intent the helper starts, or the toast shown when none of the known packages is
 * present. With NAVI_TYPE_INQUIRY a chooser dialog appears first; with a fixed navi type the
 * helper opens that app directly.
 */
package com.belrovio.ui.dialog;

import com.norlevo.jilu.TestEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.belrovio.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NavigationHelperTest {

    /**
     * Package names the helper looks for when deciding which apps are installed.
     */
    private static final String GAODE = "com.autonavi.minimap";
    private static final String BAIDU = "com.baidu.BaiduMap";
    private static final String TENCENT = "com.tencent.map";
    // GCJ-02 point whose BD-09 form is (39.915, 116.404)
    private static final double LAT = 39.908656, LON = 116.397627;

    private Activity activity;

    @Before
    public void setUp() {
        activity = TestEnv.open(Activity.class);
    }

    /**
     * A PackageInfo with an ApplicationInfo is enough for the shadow package manager to report the
     * package as installed.
     */
    private void install(String... packageNames) {
        for (String name : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void chooserHandsBaiduBd09Coordinates() {
        install(GAODE, BAIDU, TENCENT);
        NavigationHelper.showNavigationChooseDialog(activity, LON, LAT,
                NavigationHelper.TRAFFIC_TYPE_DRIVE, NavigationHelper.NAVI_TYPE_INQUIRY);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tv_baidu).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The BAIDU intent carries converted coordinates, latitude first, as "latlng:lat,lon". The
        // regex pulls both out, and they are checked to within 1e-4. Driving maps to mode=driving.
        Matcher m = Pattern.compile("latlng:([0-9.]+),([0-9.]+)&mode=driving").matcher(intent.getDataString());
        assertTrue(intent.getDataString(), m.find());
        assertEquals(39.915, Double.parseDouble(m.group(1)), 1e-4);
        assertEquals(116.404, Double.parseDouble(m.group(2)), 1e-4);
        // Picking an app in the chooser also dismisses it.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void fixedAppOpensGaodeWithoutChooser() {
        install(GAODE);
        NavigationHelper.showNavigationChooseDialog(activity, LON, LAT,
                NavigationHelper.TRAFFIC_TYPE_WALK, NavigationHelper.NAVI_TYPE_GAODE);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAODE, intent.getPackage());
        // For GAODE the coordinates go out unchanged as dlat and dlon, and no chooser dialog is
        // shown.
        assertTrue(intent.getDataString(), intent.getDataString().contains("dlat=" + LAT + "&dlon=" + LON));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noMapAppGivesToast() {
        NavigationHelper.showNavigationChooseDialog(activity, LON, LAT,
                NavigationHelper.TRAFFIC_TYPE_BUS, NavigationHelper.NAVI_TYPE_INQUIRY);

        // With no package installed, only the toast appears and no Intent is started.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先下载导航软件"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
