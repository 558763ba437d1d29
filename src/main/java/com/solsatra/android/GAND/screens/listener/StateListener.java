package com.solsatra.android.GAND.screens.listener;

/**
 * Callback pair for the two choices of a dialog.
 * Callback pair for something opening and closing.
 */
public interface StateListener {
    void onClose();

    void onOpen();
}
