// Stand-in for the AMap map SDK's Marker: keeps its position and rotation.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.Projection;

public class Marker {
    private final Projection projection;
    private LatLng position;
    private float rotateAngle;

    public Marker(MarkerOptions options, Projection projection) {
        this.projection = projection;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setPositionByPixels(int x, int y) {
        position = projection.fromScreenLocation(new Point(x, y));
    }

    /**
     * The angle is only stored here and nothing is drawn, unlike the SDK's Marker, which turns its
     * icon on the map.
     */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }
}
