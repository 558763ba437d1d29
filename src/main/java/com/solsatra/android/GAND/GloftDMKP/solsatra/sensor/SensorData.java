package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * Read access to one sensor reading: values by index, timestamps, per-index validity and the
 * source sensor's info.
 */
public interface SensorData {
   long getTimestamp(int index);
   
   SensorInfo getSensor();
   
   float getValue(int index);
   
   double[] getValues();
   
   boolean isValid(int index);
   
   int[] getIntValues();
}
