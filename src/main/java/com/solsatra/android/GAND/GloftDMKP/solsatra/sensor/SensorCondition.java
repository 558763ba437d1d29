package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * Condition tested against numeric or object readings, with string codes for equal,
 * greater-or-equal, greater, less-or-equal and less comparisons.
 */
public interface SensorCondition {
   public static final String OP_EQ = "eq";
   public static final String OP_GE = "ge";
   public static final String OP_GT = "gt";
   public static final String OP_LE = "le";
   public static final String OP_LT = "lt";
   
   boolean matchesNumber(double value);

   boolean matchesObject(Object value);
}
