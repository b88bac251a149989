/*
 * Registers for the rotation-vector sensor between star and stop and turns each reading into a
 * heading for the listener. Each reading becomes a rotation matrix, then azimuth, pitch and roll.
 * Only the azimuth is passed on, moved into the range 0 to 360.
 */
package com.selviro.lib.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Phone heading in degrees (0 = north, clockwise) from the rotation-vector sensor.
 */
public class OrientationUtil implements SensorEventListener {
    private final SensorManager sensorManager;
    private OnOrientationListener listener;
    /**
     * Buffers are reused on every reading, so nothing is allocated at sensor rate.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public OrientationUtil(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        this.listener = listener;
    }

    /**
     * Each call should be matched by stop, or the sensor keeps delivering readings.
     */
    public void star() {
        if (sensorManager == null) return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Without a rotation-vector sensor nothing is registered, and the listener is never
        // called.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            // Unregistering with no registration does nothing, so stop may be called more than
            // once.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians, from -π to π, so this gives -180 to 180.
        float degree = (float) Math.toDegrees(orientation[0]);
        if (listener != null) {
            // Moves -180..180 to 0..360: -90 (west) becomes 270, and 45 stays 45.
            listener.onOrientationChanged((degree + 360) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float direct);
    }
}
