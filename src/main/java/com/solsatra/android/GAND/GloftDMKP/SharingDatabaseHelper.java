/*
 * Opens the SQLite database solsatra_sharing at version 1, holding one table, glshare, that maps
 * unique text keys to non-null text values.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SharingDatabaseHelper extends SQLiteOpenHelper {
    public SharingDatabaseHelper(Context context) {
        super(context, "solsatra_sharing", null, 1);
    }

    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table glshare (key text primary key, value text not null);");
    }

    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every stored pair is lost when the
        // version rises.
        database.execSQL("DROP TABLE IF EXISTS glshare");
        onCreate(database);
    }
}
