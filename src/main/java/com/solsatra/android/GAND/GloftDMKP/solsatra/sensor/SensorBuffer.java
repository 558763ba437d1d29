package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * The last reading shared by the sensor classes: its values as doubles and as ints, when it was
 * taken, the channel tags and the resolution.
 */
class SensorBuffer {
   /**
    * The defaults give one channel, "acceleration", with value 0, so a read before the first
    * reading still sees a one-element set.
    */
   double[] values = new double[] { 0 };
   int[] intValues = new int[] { 0 };
   long timestamp = System.currentTimeMillis();
   String[] tags = new String[] { "acceleration" };
   int resolution = 1;
}
