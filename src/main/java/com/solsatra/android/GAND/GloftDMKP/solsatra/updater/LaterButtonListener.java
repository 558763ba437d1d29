/*
 * Handles the later button of the update-available dialog. For a mandatory update it finishes the
 * activity and kills the process; otherwise it ends the update flow and dismisses the dialog.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.os.Process;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertDialog2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.DialogActionListener;

class LaterButtonListener implements DialogActionListener {
   final UpdateDialogTask parent;

   LaterButtonListener(UpdateDialogTask parent) {
      this.parent = parent;
   }

   @Override
   public void onDialogAction(AlertDialog2 dialog) {
      if (this.parent.mandatory) {
         this.parent.owner.activity.finish();
         Process.killProcess(Process.myPid());
      } else {
         this.parent.owner.finishUpdate();
         dialog.dismiss();
      }

   }
}
