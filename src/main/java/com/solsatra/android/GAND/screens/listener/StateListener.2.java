package com.solsatra.android.GAND.screens.listener;

/**
 * Callback pair for something opening and closing.
 */
public interface StateListener {
    void onOpen();
    void onClose();
}
