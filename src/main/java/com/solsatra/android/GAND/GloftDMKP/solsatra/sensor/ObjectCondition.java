package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * Wraps one value as a condition; both match methods always return false, whatever the input.
 */
public final class ObjectCondition implements SensorCondition{
   private Object value;   

   public ObjectCondition(Object value) {
      this.value = value;
   }

   public Object getValue() {
      return value;
   }

   @Override
   public boolean matchesNumber(double input) {      
      return false;
   }

   @Override
   public boolean matchesObject(Object input) {      
      return false;
   }
}
