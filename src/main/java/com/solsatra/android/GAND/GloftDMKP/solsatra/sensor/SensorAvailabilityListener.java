package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * Callback for a sensor descriptor that becomes available or unavailable.
 */
public interface SensorAvailabilityListener {
   void onAvailable(SensorDescriptor descriptor);

   void onUnavailable(SensorDescriptor descriptor);
}
