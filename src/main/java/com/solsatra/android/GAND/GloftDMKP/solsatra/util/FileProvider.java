/*
 * Maps each content URI to a file by its last path segment alone; the authority and any earlier
 * segments are ignored, so only files directly in the files folder can be served. openFile and
 * query both go through fileFor, which rejects names that could step out of that folder and files
 * that do not exist.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands files of the app's files folder (the downloaded update) to other apps by content URI:
 * content://&lt;authority&gt;/&lt;file name&gt;, read only. Declared in the manifest with the
 * authority &lt;package&gt;.provider, exported="false", grantUriPermissions="true".
 */
public class FileProvider extends ContentProvider {

	/**
	 * Only the file name goes into the URI, so it resolves back into the files folder whatever
	 * directory the given file lies in.
	 */
	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).appendPath(file.getName()).build();
	}

	private File fileFor(Uri uri) throws FileNotFoundException {
		String name = uri.getLastPathSegment();
		// A null segment, a name holding a slash or ".." would point outside the files folder, so
		// they are refused as not found.
		if (name == null || name.contains("/") || name.equals("..")) {
			throw new FileNotFoundException(String.valueOf(uri));
		}
		File file = new File(getContext().getFilesDir(), name);
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// OpenableColumns names let a receiving app read the display name and size; a missing file
		// leaves the cursor empty instead of throwing.
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		try {
			File file = fileFor(uri);
			cursor.addRow(new Object[] { file.getName(), Long.valueOf(file.length()) });
		} catch (FileNotFoundException e) {
			// no row for a missing file
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// The type comes from the name's extension, e.g. "update.zip" looks up "zip"; an unknown
		// extension falls back to a generic byte stream.
		String ext = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri.getLastPathSegment()));
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "application/octet-stream" : type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
