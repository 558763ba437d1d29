/*
 * Writes one key/value pair through PushStore.putKey to this app's own provider, on a separate
 * thread. It locks PushStore.providers without reading it, so it cannot overlap an
 * AllProvidersKeySaveThread write.
 */
package com.solsatra.android.wrapper;

import android.net.Uri;

/**
 * LocalKeySaveThread - Saves a key/value pair to this app's own KeyProvider
 * in the background.
 */
final class LocalKeySaveThread extends Thread {
    private String key;
    private String value;

    LocalKeySaveThread(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        synchronized (PushStore.providers) {
            new StringBuilder("Saving ").append(this.key).append(" to local provider by calling get");
            // The authority is the package name plus ".KeyProvider", so PushStore.context must be
            // set before this thread starts.
            Uri uri = Uri.parse("content://" + PushStore.context.getPackageName() + ".KeyProvider/key/");
            PushStore.putKey(uri, this.key, this.value);
        }
    }
}
