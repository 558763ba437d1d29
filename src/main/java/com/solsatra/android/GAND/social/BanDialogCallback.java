/*
 * Handles the choices of the ban or version dialog. onOpen runs the "yes" runnable, or asks the
 * platform to minimize when input flag 256 is set. onClose runs the "no" runnable. Both track
 * analytics event 35, clear Banning's dialog-showing flag and refresh ads.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

final class BanDialogCallback implements StateListener
{
  
  private Runnable onYes;
  private Runnable onNo;
  
  BanDialogCallback(Runnable onYes, Runnable onNo)
  { this.onYes = onYes; this.onNo = onNo; }

  @Override
  public final void onOpen()
  {
    Analytics.track(35);
        
    // When this flag is set, onYes is never run; otherwise a null onYes is only logged.
    if(InputState.hasFlag(256))
    {
      GLLib.platformRequest("MIDlet://minimize");
    }
    else
    {
      Log2.log("BanningAndVersioning",
               "Selected yes! " + (onYes != null));
      if(onYes != null)
        onYes.run();
    }
    
    // For an optional update with nothing pending, also run the "no" path.
    if(Banning.isUpdateOptional()
      && !Banning.isOverlayActive()
      && !Banning.retryPending)
    {
      // Calling onClose here also runs the no runnable, tracks event 35 a second time and clears
      // the flag early.
      onClose();
    }
    
    if(Banning.isUpdateOptional() ||
        Banning.isVersionBanned() ||
        Banning.isUpdateRequiredWithWifi())
    {
      // Any of these three Banning states passes true to requestSkipResume.
      TycoonGameState.requestSkipResume(true);
    }
    // Cleared only after the yes path and any onClose call have finished.
    Banning.setDialogShowing(false);
    AdManager.refresh();
  }

  @Override
  public final void onClose()
  {
    Analytics.track(35);
    
    Log2.log("BanningAndVersioning",
        "Selected no! " + (onNo != null));
    if(onNo != null)
      onNo.run();
    Banning.setDialogShowing(false);
    AdManager.refresh();
  }
  
}
