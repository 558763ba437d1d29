package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * Receives a batch of sensor readings; AccelerationListener calls it with a null service.
 */
public interface SensorCallback {
   void onSensorData(SensorService service, SensorData[] data, boolean isDataLost);
}
