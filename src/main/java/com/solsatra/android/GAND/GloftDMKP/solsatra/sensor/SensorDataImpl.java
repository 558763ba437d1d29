/*
 * Holds one reading as a one-slot double array plus a one-slot int copy truncated toward zero. The
 * buffer is static, so each construction replaces the shared buffer, and every instance reads its
 * timestamp from that one object.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

public class SensorDataImpl implements SensorData {

   private String sensorName;
   public float value;
   private double[] values;
   private int[] intValues;
   private static SensorBuffer buffer;

   public SensorDataImpl(){
      sensorName = "";
      values = new double[]{ 0 };
      intValues = new int[]  { 0 };
      buffer = new SensorBuffer();
      buffer.values = values;
      buffer.intValues = intValues;
   }

   public SensorDataImpl(float value, String name) {
      sensorName = name;
      values = new double[]{ value };
      // The cast truncates toward zero: 2.7f stores 2 and -2.7f stores -2.
      intValues = new int[]  { (int) value };
      buffer = new SensorBuffer();
      buffer.values = values;
      buffer.intValues = intValues;
   }

   @Override
   public long getTimestamp(int index) {      
      return buffer.timestamp;
   }

   /**
    * Each call builds a new SensorInfoImpl, and that constructor zeroes the static reading
    * SensorInfoImpl shares.
    */
   @Override
   public SensorInfo getSensor() {
      return SensorInfoImpl.create(sensorName);
   }
   
   /**
    * Writes in place, so arrays already returned by getValues or getIntValues show the new value;
    * the shared buffer is then pointed at this instance's arrays.
    */
   public void setValue(float value) {
      values[0] = (double) value;
      intValues[0] = (int)  value;      
      if (buffer == null)
         buffer = new SensorBuffer();
      buffer.values = values;
      buffer.intValues = intValues;
   }

   /**
    * Every index, even an out-of-range one, yields slot 0.
    */
   @Override
   public float getValue(int index) {
      // Returns the stored reading.
      return (float) values[0];
   }

   @Override
   public double[] getValues() {
      return values;
   }

   @Override
   public boolean isValid(int index) {
      // Any non-negative index counts as valid, including indexes past slot 0.
      return index >= 0 ? true : false;
   }

   @Override
   public int[] getIntValues() {
      return intValues;
   }
   
   /**
    * Zeroes both slots in place and points the shared buffer at this instance's arrays.
    */
   public void reset(){
      values[0] = 0d;
      intValues[0] = 0;
      if (buffer == null)
         buffer = new SensorBuffer();
      buffer.values = values;
      buffer.intValues = intValues;
   }

}
