package com.solsatra.android.GAND.util;

import com.solsatra.android.GAND.engine.ActionCallback;

/**
 * A shop request's callback told in error-dialog terms (state.StateListener): back, default
 * button, retry, cancel, close. The shop calls it as an ActionCallback; each callback forwards to
 * the matching choice (onUpdate = the request went through, go on = retry the flow; onRelease =
 * the request is dropped = cancel; onPause = the dialog closes).
 */
public interface ErrorDialogListener extends ActionCallback {
    int onBack();

    int getDefaultButton();

    void onRetry();

    void onCancel();

    void onClose();

    default int getCount() { return onBack(); }

    default int getIndex() { return getDefaultButton(); }

    default void onUpdate() { onRetry(); }

    default void onRelease() { onCancel(); }

    default void onPause() { onClose(); }
}
