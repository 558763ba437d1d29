/*
 * Exposes the SQLite table glshare through a content provider that matches one URI path, key.
 * Every operation rejects other URIs with IllegalArgumentException, except getType, which returns
 * null for them. The database comes from a helper created in onCreate. Each write notifies
 * observers of the request URI, so cursors returned by query, which register that URI, can
 * refresh.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider {
	private static final UriMatcher URI_MATCHER;
	static {
		Uri.parse("content://com.solsatra.android.GAND.GloftDMKP.KeyProvider/key");
		// Code 1 is the only match; anything else yields NO_MATCH, which the methods below reject
		// or, in getType, map to null.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.solsatra.android.GAND.GloftDMKP.KeyProvider",
				"key", 1);
	}

	private SharingDatabaseHelper helper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = URI_MATCHER.match(uri);
		SQLiteDatabase db = this.helper.getWritableDatabase();
		int count;
		switch (match) {
		case 1:
			// Selection and arguments pass through unchanged; a null selection deletes every row,
			// and the count returned is the number of rows removed.
			count = db.delete("glshare", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/mt-key";
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != 1) {
			throw new IllegalArgumentException("Invalid URI for insert");
		}

		SQLiteDatabase db = this.helper.getWritableDatabase();
		long rowID = db.insert("glshare", null, values);
		// SQLiteDatabase.insert returns -1 on failure, so an id that is not positive becomes an
		// SQLException; on success, row id 5 returns the request URI with 5 appended.
		if (rowID > 0L) {
			Uri noteUri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		this.helper = new SharingDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("glshare");
		switch (URI_MATCHER.match(uri)) {
		case 1:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
		SQLiteDatabase db = this.helper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Registering the request URI links this cursor to the notifyChange calls made by insert,
		// update and delete.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = URI_MATCHER.match(uri);
		SQLiteDatabase db = this.helper.getWritableDatabase();
		int count;
		switch (match) {
		case 1:
			count = db.update("glshare", values, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
