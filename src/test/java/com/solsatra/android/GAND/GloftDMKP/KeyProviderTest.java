package com.solsatra.android.GAND.GloftDMKP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.gllib.test.MidletRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 19: another app stores and reads a shared key through the game's KeyProvider. */
@RunWith(MidletRunner.class)
public class KeyProviderTest {
    private static final String AUTHORITY = "com.solsatra.android.GAND.GloftDMKP.KeyProvider";
    private static final Uri KEYS = Uri.parse("content://" + AUTHORITY + "/key");

    @Test
    public void anotherAppQueriesTheStoredKey() {
        Robolectric.setupContentProvider(KeyProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("key", "gdid");
        values.put("value", "1234");
        assertTrue(resolver.insert(KEYS, values).toString().startsWith(KEYS.toString() + "/"));
        values.put("value", "5678");
        assertEquals(1, resolver.update(KEYS, values, "key = ?", new String[] {"gdid"}));

        Cursor cursor = resolver.query(KEYS, new String[] {"value"}, "key = ?", new String[] {"gdid"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("5678", cursor.getString(0));
        assertEquals("vnd.android.cursor.dir/mt-key", resolver.getType(KEYS));
    }

    @Test
    public void anUnknownPathIsRefused() {
        Robolectric.setupContentProvider(KeyProvider.class, AUTHORITY);
        try {
            RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/other"), null, null, null, null);
            fail("query of an unknown path answered");
        } catch (IllegalArgumentException expected) {
            assertEquals("Unknown URI", expected.getMessage());
        }
    }
}
