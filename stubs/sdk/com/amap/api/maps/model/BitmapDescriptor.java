// Stand-in for the AMap map SDK's BitmapDescriptor: the icon's drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
