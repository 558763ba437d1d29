package com.solsatra.gllib.ui;

/**
 * Told when a touch is released on a Button.
 */
public interface ButtonListener {
    /**
     * Called from Button.update, on the thread running it, for each update that sees pointer 0
     * released within the radius.
     */
    void onButtonReleased(Button button);
}
