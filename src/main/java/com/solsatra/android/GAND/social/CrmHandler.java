/*
 * Result callback that, on a status report, logs analytics event 33 and shows a dialog built from
 * string table entries 8293 and 8292 with CrmDialogListener and CrmConflictSolver; the status
 * value itself is not used, and data only produces a debug log.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.callback.ResultCallback;

final class CrmHandler implements ResultCallback {

    @Override
    public final void onStatus(int status) {
        Analytics.logEvent(33);
        ScreenManager.showDialog(StringTable.getString(8293), StringTable.getString(8292), null, new CrmDialogListener(this), new CrmConflictSolver(this));
    }

    @Override
    public final void onData(Object data) {
        Log2.debug("CRMHandler: GLads Incentivized Video shown OK and reward given if any");
    }
}
