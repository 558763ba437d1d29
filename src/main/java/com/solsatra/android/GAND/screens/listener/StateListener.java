package com.solsatra.android.GAND.screens.listener;

/**
 * Callback pair for the two choices of a dialog.
 */
public interface StateListener {
    void onClose();

    void onOpen();
}
