/*
 * Receives a broadcast and reads the level, scale, temperature and voltage integer extras of its
 * intent, with -1 as the default for each absent extra.
 */
package com.solsatra.android.GAND.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BatteryReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      intent.getIntExtra("level", -1);
      intent.getIntExtra("scale", -1);
      intent.getIntExtra("temperature", -1);
      intent.getIntExtra("voltage", -1);
   }
}
