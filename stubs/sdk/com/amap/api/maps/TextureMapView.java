// Stand-in for the AMap map SDK's TextureMapView: a plain view holding the map object.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private AMap map;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (map != null && map.touchListener != null) {
            map.touchListener.onTouch(ev);
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * These lifecycle calls do nothing here, whereas the SDK view uses them to create, render and
     * release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }
}
