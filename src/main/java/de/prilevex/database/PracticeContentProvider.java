package de.prilevex.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read access to the Practice table; rows are added through DataBaseManager.addData and removed with
 * their study.
 */
public class PracticeContentProvider extends ContentProvider {

	private DataBaseManager dbManager;

	public static final String AUTHORITY = "de.prilevex.rmz.practices.contentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/practices");

	@Override
	public boolean onCreate() {
		dbManager = new DataBaseManager(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// one row per practice, however many of its studies were imported
		Cursor cursor = dbManager.database.query("Practice", projection, selection, selectionArgs, "idImport", null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
