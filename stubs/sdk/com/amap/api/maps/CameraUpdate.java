// Stand-in for the AMap map SDK's CameraUpdate: a new camera, a new target or a zoom step.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoomBy;

    CameraUpdate(CameraPosition position, LatLng target, float zoomBy) {
        this.position = position;
        this.target = target;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition cur) {
        if (position != null) {
            return position;
        }
        float zoom = Math.max(3, Math.min(20, cur.zoom + zoomBy));
        return new CameraPosition(target != null ? target : cur.target, zoom, cur.tilt, cur.bearing);
    }
}
