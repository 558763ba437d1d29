package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * Holds a minimum and a maximum bound, each with its own label, as a condition. Neither match
 * method compares against the bounds, since both always return false.
 */
public final class RangeCondition implements SensorCondition{
   private double min;
   private String minLabel;
   private double max;
   private String maxLabel;

   /**
    * Stores the bounds as given, without checking that min is not greater than max.
    */
   public RangeCondition(double min, String minLabel, double max, String maxLabel) {
      this.min = min;
      this.minLabel = minLabel;
      this.max = max;
      this.maxLabel = maxLabel;
   }

   public double getMin() {
      return min;
   }

   @Override
   public boolean matchesNumber(double input) {      
      return false;
   }

   @Override
   public boolean matchesObject(Object input) {      
      return false;
   }

   public String getMinLabel() {
      return minLabel;
   }

   public double getMax() {
      return max;
   }

   public final String getMaxLabel() {
      return maxLabel;
   }
}
