/*
 * Base for the table providers: a subclass names its table, the URI that cursors watch, and an
 * optional GROUP BY column. query runs on the DataBaseManager created in onCreate and sets
 * contentUri as the cursor's notification URI, so a write that notifies that URI reloads the
 * loaders.
 */
package de.prilevex.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read access to one table; the URI is not looked at, the selection decides. Writing is refused
 * unless a provider allows it.
 */
abstract class TableContentProvider extends ContentProvider {

	DataBaseManager dbManager;
	final String table;
	final Uri contentUri;
	/**
	 * Null means no grouping; the Practice provider passes idImport so that repeated practices
	 * fold into one row.
	 */
	private final String groupBy;

	TableContentProvider(String table, Uri contentUri, String groupBy) {
		this.table = table;
		this.contentUri = contentUri;
		this.groupBy = groupBy;
	}

	@Override
	public boolean onCreate() {
		// The provider's onCreate runs before any query, so dbManager is set by the time query
		// uses it.
		dbManager = new DataBaseManager(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = dbManager.database.query(table, projection, selection, selectionArgs, groupBy, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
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
