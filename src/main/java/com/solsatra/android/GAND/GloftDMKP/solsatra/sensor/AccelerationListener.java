/*
 * Receives accelerometer readings through Android's SensorListener and republishes the three axis
 * values as SensorData in the shared SensorServiceImpl.sensorArray, then hands that array to the
 * callback. The axis holders are static, so every instance writes into the same three objects: the
 * first reading creates them and later readings only update their values.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

import android.hardware.SensorListener;

class AccelerationListener implements SensorListener {

    private SensorCallback listener;
    /**
     * Static and shared across instances, so two listeners registered at once overwrite each
     * other's axis values.
     */
    private static SensorDataImpl axisX;
    private static SensorDataImpl axisY;
    private static SensorDataImpl axisZ;

    public AccelerationListener(SensorCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {}

    @Override
    public void onSensorChanged(int sensor, float[] values) {

        // We're sending the axis data to the callback

        if (axisX == null)
            axisX = new SensorDataImpl(values[0], "axis_x");
        else
            axisX.setValue(values[0]);

        if (axisY == null)
            axisY = new SensorDataImpl(values[1], "axis_y");
        else
            axisY.setValue(values[1]);

        if (axisZ == null)
            axisZ = new SensorDataImpl(values[2], "axis_z");
        else
            axisZ.setValue(values[2]);

        // The array is created once; after that its first three slots are overwritten in place, so
        // a caller still holding the array sees the newest values.
        if (SensorServiceImpl.sensorArray == null)
            SensorServiceImpl.sensorArray = new SensorData[] {
                    axisX, axisY, axisZ
            };
        else {
            SensorServiceImpl.sensorArray[0] = axisX;
            SensorServiceImpl.sensorArray[1] = axisY;
            SensorServiceImpl.sensorArray[2] = axisZ;
        }
        // The callback always receives a null service and isDataLost set to false.
        if (listener != null) listener.onSensorData(null, SensorServiceImpl.sensorArray, false);
    }
}
