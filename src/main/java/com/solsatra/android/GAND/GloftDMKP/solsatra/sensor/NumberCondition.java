/*
 * Holds a number and a label as a condition; both match methods always return false, so it never
 * matches any number or object.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

public final class NumberCondition implements SensorCondition {
   private double number;
   private String label;

   /**
    * Stores both values as given; a null label is accepted.
    */
   public NumberCondition(double number, String label) {
      this.number = number;
      this.label = label;
   }

   public double getNumber() {
      return number;
   }

   @Override
   public boolean matchesNumber(double input) {      
      return false;
   }

   @Override
   public boolean matchesObject(Object input) {      
      return false;
   }

   public String getLabel() {
      return label;
   }
}
