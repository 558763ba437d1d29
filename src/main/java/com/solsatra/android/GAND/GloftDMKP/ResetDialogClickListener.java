/*
 * Handles a dialog button click: it sets ErrorDialogs.dialogSuppressed and
 * DownloadConfig.debugMode, clears DownloadingDialog.confirmShowing, then dismisses the owner's
 * self dialog and drops the reference to it.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class ResetDialogClickListener
  implements DialogInterface.OnClickListener
{
  private DownloadingDialog owner;
  
  ResetDialogClickListener(DownloadingDialog owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    ErrorDialogs.dialogSuppressed = true;
    DownloadConfig.debugMode = true;
    DownloadingDialog.confirmShowing = false;
    this.owner.self.dismiss();
    this.owner.self = null;
  }
}
