// Stand-in for the AMap map SDK's Projection: a linear rule around the camera target at the view's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    /**
     * Latitude maps linearly here, unlike the SDK's Mercator projection, so points away from the
     * target land elsewhere.
     */
    private static double pixelsPerDegree(CameraPosition c) {
        return 256 * Math.pow(2, c.zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition c = map.camera;
        double s = pixelsPerDegree(c);
        return new Point((int) Math.round(map.view.getWidth() / 2.0 + (latLng.longitude - c.target.longitude) * s),
                (int) Math.round(map.view.getHeight() / 2.0 - (latLng.latitude - c.target.latitude) * s));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition c = map.camera;
        double s = pixelsPerDegree(c);
        return new LatLng(c.target.latitude - (point.y - map.view.getHeight() / 2.0) / s,
                c.target.longitude + (point.x - map.view.getWidth() / 2.0) / s);
    }
}
