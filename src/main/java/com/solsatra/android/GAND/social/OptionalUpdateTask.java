/*
 * Runs an optional update. When connected and a download link exists, it sets the update message
 * and opens the link. When connected with no link, it marks Banning as aborting and shows a dialog
 * whose confirm runs afterUpdate. When not connected, it turns on Banning's overlay and shows the
 * optional-update prompt again with the same afterUpdate, so the flow can repeat.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android2d.update.Updater;

final class OptionalUpdateTask implements Runnable
{
  /**
   * Package-visible so OptionalUpdateCallback can run it when the dialog is confirmed.
   */
  final Runnable afterUpdate;
  
  OptionalUpdateTask(Runnable afterUpdate)
  {
    this.afterUpdate = afterUpdate;
  }
  
  @Override
  public final void run()
  {
    // Wifi-specific check
    boolean mobileConnected = Banning.isUpdateRequiredWithWifi()?
       DmkOnline.isNetworkConnected() : DmkOnline.hasConnection();
    
    // Set on every run as the inverse of connectivity, so a later connected run clears the overlay
    // again.
    Banning.setOverlayActive(!mobileConnected);
    if(mobileConnected)
    {
      Log2.debug("Attempting to update version (optional)...");
      
      // Treat an empty link like a missing one.
      if(Updater.getDownloadLink() == null || "".equals(Updater.getDownloadLink()))
      {
        Log2.debug("...Found empty or null download link. Aborting.");
        Banning.setAborting(true);
        ScreenManager.showDialog(
            StringTable.getString(8339),
            StringTable.getString(8341),
            null, 
            new OptionalUpdateCallback(this), new OptionalUpdateErrorListener(this));
      }
      else
      {
        Log2.debug("...Found non-empty download link ("
          + Updater.getDownloadLink() + ")");
        
        Updater.setMessage(StringTable.getUpdateMessage());
        Updater.openLink(Updater.getDownloadLink());
      }
      
      Log2.log("BanningAndVersioning",
          "Opening updates...");
    }
    else
      Banning.showOptionalUpdate(afterUpdate, true);
  }
}
