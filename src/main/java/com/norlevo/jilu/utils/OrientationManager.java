/*
 * Wraps the system SensorManager for the default orientation-type sensor and passes its readings
 * to the supplied listener. The constructor looks up the sensor. onResume registers the listener
 * at normal delay and onPause unregisters it, so they are called from the owner's matching
 * lifecycle callbacks.
 */
package com.norlevo.jilu.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationManager {

    private Context context;
    private SensorEventListener sensorEventListener;
    private SensorManager sensorManager = null;
    private Sensor gyroSensor = null;

    public OrientationManager(Context context, SensorEventListener sensorEventListener) {
        this.context = context;
        this.sensorEventListener = sensorEventListener;
        init();
    }

    public void init(){
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void onPause(){
        // Unregisters the listener from every sensor it is registered with on this manager.
        sensorManager.unregisterListener(sensorEventListener);
    }

    public void onResume(){
        //注册方向传感器监听器
        sensorManager.registerListener(sensorEventListener, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

}
