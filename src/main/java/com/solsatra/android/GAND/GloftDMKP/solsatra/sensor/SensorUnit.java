/*
 * Keeps one SensorUnit per known unit symbol in a public static map, filled on the first getUnit
 * call. getUnit returns the shared instance for a symbol, so units can be compared by reference,
 * and null for any other string.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

import java.util.HashMap;

public class SensorUnit {
   public static final HashMap units = new HashMap();
   private static String[] unitNames = { "m/s^2", "Celsius", "degree"};
   private String symbol;

   public static SensorUnit getUnit(String str) {
      // The defaults load only while the map is empty, so an entry put into the public map before
      // the first call stops them loading.
      if (units.isEmpty()) {
         for (int i = 0; i < unitNames.length; i++) {
            SensorUnit sum = new SensorUnit();
            sum.symbol = unitNames[i];
            units.put(unitNames[i], sum);
         }
      }
      return (SensorUnit) units.get(str);
   }

   @Override
   public String toString() {
      // Returns the unit symbol, for example "m/s^2".
      return symbol;
   }
}
