/*
 * Static numeric helpers: absolute value, clamping, a 1e-6 float tolerance test, and rounding to
 * int through StrictMath or Math.
 */
package com.solsatra.android.GAND.engine;

import java.util.Random;

public final class MathUtil {
   static {
      new Random();
   }

   public static int absInt(int value) {
      return StrictMath.abs(value);
   }

   public static float clamp(float value, float min, float max) {
      // Returns min when value is below it, max when above, otherwise value; a NaN value fails
      // both tests and comes back unchanged.
      if(!(value < min)) {
         if(value > max) {
            min = max;
         } else {
            min = value;
         }
      }

      return min;
   }

   public static boolean nearlyEqual(float first, float second) {
      return StrictMath.abs(first - second) < 1.0E-6F;
   }

   public static int roundFloat(float value) {
      return StrictMath.round(value);
   }

   public static int roundToInt(double value) {
      // The double is narrowed to float before rounding, so precision beyond float is lost.
      return StrictMath.round((float)value);
   }

   public static int roundInt(double value) {
      return roundToInt(value);
   }

   public static int ceilInt(double value) {
      return (int) Math.ceil(value);
   }
}
