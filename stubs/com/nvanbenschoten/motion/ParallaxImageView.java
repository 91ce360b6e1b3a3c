package com.nvanbenschoten.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Small working replacement for com.nvanbenschoten's ParallaxImageView, which no registry serves:
 * while registered, it follows the rotation sensor and shifts its image with the device's tilt.
 */
public class ParallaxImageView extends ImageView implements SensorEventListener {
    private static final float SHIFT_PER_RADIAN = 100;

    private final SensorManager sensorManager;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerSensorManager() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensorManager() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The whole view content moves by scrollTo, 100 px per radian, without enlarging the
        // image, so a tilt can bare an empty edge; the library instead scales the image by its
        // parallax intensity and shifts it within that margin.
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // Roll moves the image sideways and pitch up and down.
        scrollTo((int) (orientation[2] * SHIFT_PER_RADIAN), (int) (orientation[1] * SHIFT_PER_RADIAN));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
