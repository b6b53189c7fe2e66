/*
 * Publishes the Study table through a content provider that works on the database handle of a
 * DataBaseManager created in onCreate. A query on CONTENT_URI_GROUP groups the rows by modality;
 * any other URI returns ungrouped rows. insert always throws. delete and update notify the study
 * URIs, and delete also notifies the practice, image and doctor providers.
 */
package de.prilevex.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class StudyContentProvider extends ContentProvider {

	/**
	 * Created once in onCreate; every query, update and delete uses its database field directly.
	 */
	private DataBaseManager dbManager;

	public static final String AUTHORITY = "de.prilevex.rmz.studies.contentprovider";
	private static final String BASE_PATH = "studies";
	private static final String BASE_PATH_GROUP = "studiesGroup";
	public static final Uri CONTENT_URI = Uri.parse("content://" +
			AUTHORITY + "/" + BASE_PATH);
	public static final Uri CONTENT_URI_GROUP = Uri.parse("content://" +
			AUTHORITY + "/" + BASE_PATH_GROUP);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/studies";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/study";

	@Override
	public boolean onCreate() {
		dbManager = new DataBaseManager(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		// Use the SQLiteQueryBuilder to easily query results from the Study table.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		queryBuilder.setTables("Study");
		String groupBy = null;
		// equals compares the whole URI, so a group URI with an appended segment or query string
		// is not grouped.
		if (uri.equals(CONTENT_URI_GROUP))
		{
			// jede Aufnahmemodalität ein Ergebnis
			groupBy = "modality";
		}
		// Grouping by modality without any aggregate gives one row per modality, and SQLite picks
		// the other column values from one row of each group.
		Cursor cursor = queryBuilder.query(dbManager.database, projection, selection, selectionArgs, groupBy, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_GROUP);
		return cursor;

	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Study rows are added by DataBaseManager.addStudy during an import; any insert through
		// this provider throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The uri is ignored here; only the selection decides which rows go, and a null selection
		// deletes every study.
		int rowsDeleted = dbManager.database.delete("Study", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(CONTENT_URI_GROUP, null);

		// alles sauber machen
		getContext().getContentResolver().notifyChange(PracticeContentProvider.CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(ImageContentProvider.CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(DoctorContentProvider.CONTENT_URI, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// The uri is ignored here as well, and a null selection applies the values to every Study
		// row.
		int rowsUpdated = dbManager.database.update("Study", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(CONTENT_URI_GROUP, null);
		return rowsUpdated;
	}

}
