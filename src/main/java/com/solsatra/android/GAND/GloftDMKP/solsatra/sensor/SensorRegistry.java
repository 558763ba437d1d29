/*
 * Static registry of availability listeners plus a lookup from quantity names to sensor
 * descriptors. All listeners go into one shared list, the descriptor and context arguments do not
 * affect what is stored, and duplicates are kept. findSensors returns a one-element array only for
 * "acceleration" and null for every other name.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

import android.hardware.Sensor;
import java.util.ArrayList;
import java.util.List;

public final class SensorRegistry {
   private static List listeners = new ArrayList();

   public static void removeListener(SensorAvailabilityListener listener) {
      // Removes only the first occurrence of a listener that was added more than once.
      listeners.remove(listener);
   }

   public static void addListener(SensorAvailabilityListener listener, SensorDescriptor descriptor) {
      listeners.add(listener);
   }

   public static void addListenerByContext(SensorAvailabilityListener listener, String contextType) {
      listeners.add(listener);
   }

   public static SensorDescriptor[] findSensors(String type) {
      String[] codes = {"acceleration", "temperature", "orientation"};
      int intType;

      // only acceleration is supported
      if (type.equals(codes[0]))
         intType = Sensor.TYPE_ACCELEROMETER;
      else if (type.equals(codes[1]))
         intType = -1;
      else {
         // Orientation ends at -1, like any unknown name.
         if (type.equals(codes[2]))
            ;
         intType = -1;
      }

      // -1 marks an unsupported type, so callers get null rather than an empty array. A null type
      // has already thrown NullPointerException at the first equals.
      if (intType != -1)
         return new SensorDescriptor[] {
               new SensorDescriptorImpl(intType)
         };
      return null;
   }

   /**
    * @param type sensor quantity: "acceleration", "temperature" or "orientation"
    * @param contextType context type: "ambient", "device", "vehicle", "user" or null
    * @return the available sensors.
    * @throws IllegalArgumentException in case of unknown context type
    */
   public static SensorDescriptor[] findSensorsByContext(String type, String contextType) {
      // A null contextType passes. Example: ("acceleration", "user") returns one descriptor,
      // ("acceleration", "indoor") throws, and ("temperature", "device") returns null. Otherwise
      // contextType does not affect the result.
      if (contextType != null && !contextType.equals("ambient") && !contextType.equals("device") && !contextType.equals("user") &&
            !contextType.equals("vehicle")) {
         throw new IllegalArgumentException("findSensors: invalid contextType '" + contextType + "'");
      }
      return findSensors(type);
   }
}
