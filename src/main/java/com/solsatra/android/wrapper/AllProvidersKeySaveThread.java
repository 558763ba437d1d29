/*
 * Writes one key/value pair through PushStore.putKey to every provider authority listed in
 * PushStore.providers, on its own thread. It holds the providers lock for the whole loop, so it
 * never runs at the same time as a LocalKeySaveThread write.
 */
package com.solsatra.android.wrapper;

import android.net.Uri;

/**
 * AllProvidersKeySaveThread - Saves a key/value pair to every known key
 * provider in the background.
 */
final class AllProvidersKeySaveThread extends Thread {
    private String key;
    private String value;

    AllProvidersKeySaveThread(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        synchronized (PushStore.providers) {
            new StringBuilder("Start  Save ").append(this.key).append(" with value ").append(this.value);
            int size = PushStore.providers.size();
            int i = 0;
            while (i < size) {
                Uri uri = Uri.parse("content://" + ((String) PushStore.providers.get(i)) + "/key/");
                PushStore.putKey(uri, this.key, this.value);
                i++;
            }
        }
    }
}
