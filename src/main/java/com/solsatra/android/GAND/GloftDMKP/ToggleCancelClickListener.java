/*
 * Handles a dialog button click: each click flips ErrorDialogs.paused, clears
 * DownloadingDialog.confirmShowing and cancels the dialog, and the constructor ignores its owner.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class ToggleCancelClickListener
  implements DialogInterface.OnClickListener
{
  ToggleCancelClickListener(DownloadingDialog owner) {}
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    ErrorDialogs.paused = !ErrorDialogs.paused;
    DownloadingDialog.confirmShowing = false;
    dialog.cancel();
  }
}
