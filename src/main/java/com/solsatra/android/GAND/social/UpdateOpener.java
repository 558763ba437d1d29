/*
 * Runnable that asks DmkOnline to open the update URL and then logs it.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;

final class UpdateOpener implements Runnable
{

  @Override
  public final void run()
  {
    DmkOnline.openUpdateUrl();
    Log2.log("BanningAndVersioning",
          "Opening updates...");
  }
}
