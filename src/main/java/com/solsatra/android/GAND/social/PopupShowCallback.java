/*
 * Shows the banning dialog when a request finishes, whether it succeeded or failed, because
 * onStatus routes to onData(null). The dialog title comes from the result or a default name, and
 * the hint line is included only when showHint is set.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.callback.ResultCallback;

final class PopupShowCallback
implements ResultCallback {
    private String defaultName;
    private Runnable onDone;
    private boolean showHint;

    PopupShowCallback(String defaultName, boolean showHint, Runnable runnable) {
        this.defaultName = defaultName;
        this.showHint = showHint;
        this.onDone = runnable;
    }

    @Override
    public final void onData(Object object) {
        String string = null;
        // With showHint false the hint stays null. Otherwise one of two string-table texts is
        // chosen depending on Banning.isUpdateRequiredWithWifi.
        if (this.showHint) {
            string = Banning.isUpdateRequiredWithWifi() ? "\\9\n" + StringTable.getString(8338) : "\\9\n" + StringTable.getString(8337);
        }
        // Any non-String result, including the null sent by onStatus, falls back to defaultName.
        String string2 = object instanceof String ? (String)object : this.defaultName;
        // The positive button runs onDone wrapped by Banning.wrapWithRetry; the negative button
        // runs onDone directly.
        Banning.showBanningDialog(string2, string, Banning.getDefaultPositiveLabel(), Banning.getDefaultMessage(), Banning.wrapWithRetry(this.onDone), Banning.getDefaultNegativeLabel(), this.onDone, true, false);
    }

    @Override
    public final void onStatus(int strippedAction) {
        this.onData(null);
    }
}
