package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

/**
 * Describes one sensor of the device: where it is (context), what it measures (its channels),
 * how to reach it (URL) and whether it can be used now.
 */
public interface SensorDescriptor {
   Object matchName(String name);

   SensorInfo[] getSensorInfos();

   int getContextType();

   String getContextName();

   String getDescription();

   int getMaxRange();

   String getIdentifier();

   String[] getAxisNames();

   /**
    * isAvailable, isBlocked and isRestricted together tell whether the sensor can be used now.
    */
   boolean isAvailable();

   boolean isBlocked();

   boolean isRestricted();

   String findKey();

   String getUri();
}
