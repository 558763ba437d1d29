package com.solsatra.gllib.config;

/**
 * Told by GLLib when the game quits and when it resumes (GLLib.addListener).
 */
public interface GameListener {
    /**
     * Implementations must supply both callbacks, since neither has a default body.
     */
    void onQuit();

    void onResume();
}
