/*
 * Makes the Image table writable, unlike the base provider. Insert, delete and update go straight
 * to the database and then notify CONTENT_URI, the URI that query registers on its cursors, so
 * open loaders such as the favourites grid reload.
 */
package de.prilevex.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Access to the Image table, with change notifications.
 */
public class ImageContentProvider extends TableContentProvider {

	public static final String AUTHORITY = "de.prilevex.rmz.images.contentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/images");

	public ImageContentProvider() {
		super("Image", CONTENT_URI, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The passed URI is not looked at; every write goes to the Image table.
		long id = dbManager.database.insert(table, null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = dbManager.database.delete(table, selection, selectionArgs);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = dbManager.database.update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rowsUpdated;
	}
}
