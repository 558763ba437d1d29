/*
 * Progress dialog whose back press does not close it; instead it shows a long toast with the wait
 * message for the activity's current languageIndex.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.solsatra.android.wrapper.AppPaths;

final class BackPressToastDialog extends ProgressDialog {
    private Toast toast = null;

    public BackPressToastDialog(InGameBrowserActivity inGameBrowserActivity, Context context) {
        super(context);
    }

    public final void onBackPressed() {
        // The toast is built once per showing, so repeated back presses add no toasts; onStop
        // clears it so a dialog shown again can toast again.
        if (this.toast == null) {
            this.toast = Toast.makeText(AppPaths.getContext(), AppPaths.getActivity().getString(InGameBrowserActivity.waitMessageIds[InGameBrowserActivity.languageIndex]), 1);
            this.toast.setText(AppPaths.getActivity().getString(InGameBrowserActivity.waitMessageIds[InGameBrowserActivity.languageIndex]));
            this.toast.show();
        }
    }

    public final void onStop() {
        super.onStop();
        this.toast = null;
    }
}
