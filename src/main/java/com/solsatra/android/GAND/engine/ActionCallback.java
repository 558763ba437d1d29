package com.solsatra.android.GAND.engine;

/**
 * Implementers must supply all five callbacks; none has a default.
 */
public interface ActionCallback {
    int getCount();

    int getIndex();

    void onPause();

    void onRelease();

    void onUpdate();
}
