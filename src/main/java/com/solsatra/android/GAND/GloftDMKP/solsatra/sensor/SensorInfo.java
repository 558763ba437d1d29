package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

import com.solsatra.android.GAND.GloftDMKP.solsatra.components.Attachment;

/**
 * Describes one sensor axis or channel: its name, unit, resolution, battery use, type code and
 * child attachments. The TYPE_ constants give context codes user 1, ambient 2 and device 4.
 */
public interface SensorInfo {
   public static final int TYPE_AMBIENT = 2;
   public static final int TYPE_DEVICE = 4;
   public static final int TYPE_USER = 1;

   int getBatteryUsage();

   Attachment[] getChildren();

   String getName();

   float getResolution();

   SensorUnit getUnit();

   int getType();
}
