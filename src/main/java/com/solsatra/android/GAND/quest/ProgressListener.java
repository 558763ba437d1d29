/*
 * Receives a single int progress value through one callback.
 */
package com.solsatra.android.GAND.quest;

public interface ProgressListener
{
    void onProgress(final int value);
}
