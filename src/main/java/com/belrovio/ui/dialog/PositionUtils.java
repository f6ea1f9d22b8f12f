/*
 * Converts a GCJ-02 point to BD-09 by slightly adjusting its polar radius and angle and then
 * shifting both axes by fixed offsets.
 */
package com.belrovio.ui.dialog;

/** Coordinate datum conversion. */
public class PositionUtils {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** GCJ-02 (Gaode, Tencent) to BD-09 (Baidu). */
    public static Gps gcj02_To_Bd09(double gcjLat, double gcjLon) {
        // Longitude is the x axis and latitude the y axis of the polar form; the result goes back
        // as latitude first.
        double x = gcjLon, y = gcjLat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new Gps(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
