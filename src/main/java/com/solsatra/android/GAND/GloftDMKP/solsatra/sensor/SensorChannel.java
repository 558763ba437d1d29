package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * Contract for a named sensor channel that keeps listener conditions per dispatcher and exposes
 * the SensorInfo it describes.
 */
public interface SensorChannel {
   void addListener(SensorDispatcher dispatcher, SensorCondition condition);

   void clear();

   SensorInfo getSensorInfo();

   SensorCondition[] getListeners(SensorDispatcher dispatcher);

   String getName();

   void removeAll(SensorDispatcher dispatcher);

   void removeListener(SensorDispatcher dispatcher, SensorCondition condition);
}
