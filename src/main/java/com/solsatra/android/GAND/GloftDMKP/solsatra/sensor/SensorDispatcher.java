package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * Receives a service, a reading and a condition; SensorChannelImpl calls it before removing
 * conditions.
 */
public interface SensorDispatcher {
   void dispatch(SensorService service, SensorData data, SensorCondition condition);
}
