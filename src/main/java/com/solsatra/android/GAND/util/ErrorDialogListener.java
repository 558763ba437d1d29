package com.solsatra.android.GAND.util;

import com.solsatra.android.GAND.engine.ActionCallback;

/**
 * A shop request's callback told in error-dialog terms (state.StateListener): back, default
 * button, retry, cancel, close. The shop calls it as an ActionCallback; each callback forwards to
 * the matching choice (getIndex = what is still to pay: back; getCount = the shop's next step:
 * the default button; onPause = the request went through: retry the flow; onUpdate = the shop
 * closed without it: cancel; onRelease = refused before the shop opens: close).
 */
public interface ErrorDialogListener extends ActionCallback {
    /**
     * Its return value is what is still to pay; the shop reads it through getIndex.
     */
    int onBack();

    int getDefaultButton();

    void onRetry();

    void onCancel();

    void onClose();

    /**
     * These defaults turn ActionCallback calls into dialog choices, so implementers write only the
     * five methods above.
     */
    default int getCount() { return getDefaultButton(); }

    default int getIndex() { return onBack(); }

    default void onUpdate() { onCancel(); }

    default void onRelease() { onClose(); }

    default void onPause() { onRetry(); }
}
