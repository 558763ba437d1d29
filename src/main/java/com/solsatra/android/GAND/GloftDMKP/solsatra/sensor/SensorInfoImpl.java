/*
 * Describes one named sensor channel, such as an axis. The constructor builds a sample Attachment
 * from the value and offset fields and computePrecision. It takes the tags of a static
 * SensorBuffer and shares a static SensorDataImpl reading, which every construction after the
 * first resets to zero. getUnit maps unitKey through the quantity table to a SensorUnit, and
 * getType compares the value field with the shared reading.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

import com.solsatra.android.GAND.GloftDMKP.solsatra.components.Attachment;

import java.util.HashMap;

public class SensorInfoImpl implements SensorInfo {
   
   private int type;
   private SensorUnit unit;
   private Attachment[] children = new Attachment[1];
   private String unitName;
   private String sensorName;
   private int batteryUsage;
   private Attachment sample;
   private double magnitude;
   private double precision;
   private double value;
   private double offset;
   private int resolution;
   
   private String[] sensorTags;
   private static SensorBuffer buffer;
   /**
    * Static, so creating any SensorInfoImpl, including through SensorDataImpl.getSensor, zeroes
    * the reading every instance compares against.
    */
   private static SensorDataImpl reading;
   
   // unitNames[i] is the unit of the quantity keys[i]
   private String[] unitNames = { "m/s^2", "Celsius", "degree"};
   private int[] codes = {0, -1, -2, -3 };
   /**
    * getUnit finds a unit only after a caller sets this field to one of keys.
    */
   public String unitKey;
   private HashMap lookup = new HashMap();
   public String[] keys = {"acceleration", "temperature", "orientation"};
   
   public static SensorInfo create(String name){
      return new SensorInfoImpl(name);
   }

   public SensorInfoImpl(String name){
      sensorName = name;
      // At this point value, offset, magnitude and precision are all 0 and unitName is null, so
      // computePrecision returns 0.
      sample = new Attachment(value, offset, computePrecision());
      if (buffer == null) buffer = new SensorBuffer();
      this.sensorTags = buffer.tags;
      // The first instance creates the reading, and each later one zeroes it in place.
      if (reading == null){
         reading = new SensorDataImpl();
      }
      else reading.reset();
   }
   
   @Override
   public int getBatteryUsage() {
      return 0;
   }

   @Override
   public Attachment[] getChildren() {
      return null;
   }

   @Override
   public String getName() {   
      return sensorName;
   }

   @Override
   public float getResolution() {
      // Reads the shared static buffer, which the first instance created.
      resolution = buffer.resolution;
      return (float)resolution;
   }

   @Override
   public SensorUnit getUnit() {
      lookup.clear();
      for (int i = 0; i < keys.length; i++)
         lookup.put(keys[i], unitNames[i]);
      
      // An unknown or null unitKey keeps the previous unit, null at first. Example: unitKey
      // "acceleration" gives "m/s^2", then the shared SensorUnit for that symbol.
      if (lookup.containsKey(unitKey)){
         unitName = (String) lookup.get(unitKey);
         unit = SensorUnit.getUnit(unitName);
      }
      return unit;
   }

   @Override
   public int getType() {
      // No code here changes value from 0, and the reading holds 0, so 0 == 0.0 and the result is
      // TYPE_USER.
      if (this.value == reading.getValues()[0])
         type = TYPE_USER;
      else if (this.value == reading.getIntValues()[0])
         type = TYPE_AMBIENT;
      else 
         type = TYPE_DEVICE;
      return type;
   }
   
   /**
    * Takes the precision of this sensor's own unit (unitName, set by getUnit); without a unit,
    * as at creation, the previous precision stays.
    */
   public double computePrecision(){
      // Here lookup maps unit names back to keys without clearing; getUnit clears it and refills
      // it the other way round, so entries never carry over between the two.
      for (int i = 0; i < keys.length; i++){
         lookup.put(unitNames[i], keys[i]);
         if (lookup.containsKey(unitName)){
            String key = (String) lookup.get(unitName);
            // Keys are compared with ==, which holds because the map values are the same string
            // objects as in keys. For acceleration, a magnitude within ±19.61 gives 0.01, within
            // ±58.84 gives 0.03, and beyond that the previous precision stays.
            if (key == keys[0]){
               if (magnitude >= -19.61 && magnitude <= 19.61) precision = 0.01;
               else if (magnitude >= -58.84 && magnitude <= 58.84) precision = 0.03;
            }
            else if (key == keys[1]) precision = 1;
            else if (key == keys[2]) precision = 1;
         }
      }
      return precision;
   }
   
}
