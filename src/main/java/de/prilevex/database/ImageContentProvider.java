package de.prilevex.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Access to the Image table.
 */
public class ImageContentProvider extends ContentProvider {

	private DataBaseManager dbManager;

	public static final String AUTHORITY = "de.prilevex.rmz.images.contentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/images");

	@Override
	public boolean onCreate() {
		dbManager = new DataBaseManager(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = dbManager.database.query("Image", projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbManager.database.insert("Image", null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = dbManager.database.delete("Image", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = dbManager.database.update("Image", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rowsUpdated;
	}
}
