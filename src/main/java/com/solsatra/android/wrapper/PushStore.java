package com.solsatra.android.wrapper;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes shared key/value pairs into the key providers ("glshare" table) of this app and of the
 * other apps listed in providers (their authorities).
 */
final class PushStore {
    static List<String> providers = new ArrayList<String>();
    static Context context;

    private PushStore() {
    }

    /** Updates the key's row through the provider at uri, or inserts it when there is none. */
    static void putKey(Uri uri, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // A provider that is missing or rejects the write throws here; that key is skipped and the
        // caller carries on.
        try {
            // Update first so a key keeps a single row; no row touched means the key is new, so it
            // is inserted.
            if (context.getContentResolver().update(uri, values, "key = ?", new String[] {key}) <= 0) {
                context.getContentResolver().insert(uri, values);
            }
        } catch (Exception e) {
            new StringBuilder("Cannot save ").append(key).append(" to ").append(uri).append(": ").append(e);
        }
    }
}
