/*
 * Follows the same flow as OptionalUpdateTask, but for a required update. When connected it opens
 * the download link. If the link is null or empty, it marks Banning as aborting and shows a dialog
 * whose confirm exits the app. Without a connection it turns on the overlay and shows the
 * banned-version dialog again.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android2d.update.Updater;

final class RequiredUpdateTask implements Runnable
{
  @Override
  public final void run()
  {
    // Wifi-specific check
    boolean mobileConnected = Banning.isUpdateRequiredWithWifi()?
       DmkOnline.isNetworkConnected() : DmkOnline.hasConnection();
    
    // Set on every run, so a later connected run clears the overlay again.
    Banning.setOverlayActive(!mobileConnected);
    if(mobileConnected)
    {
      Log2.debug("Attempting to update version (required)...");
      
      // Treat an empty link like a missing one.
      if(Updater.getDownloadLink() == null || "".equals(Updater.getDownloadLink()))
      {
        Log2.debug("...Found empty or null download link. Aborting.");
        
        Banning.setAborting(true);
        
        ScreenManager.showDialog(
            StringTable.getString(8340),
            StringTable.getString(8341),
            null, 
            new RequiredUpdateCallback(this), new RequiredUpdateErrorListener(this));
      }
      else
      {
        Log2.debug("...Found non-empty download link ("
          + Updater.getDownloadLink() + ")");
        Updater.setMessage(StringTable.getUpdateMessage());
        Updater.openLink(Updater.getDownloadLink());
      }
    }
    else
      Banning.showBannedVersionDialog(true);
  }
}
