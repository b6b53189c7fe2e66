package de.prilevex.database;

import android.net.Uri;

/**
 * The practices of the imported studies, one row per practice however many of its studies were
 * imported. Rows are added through DataBaseManager.addData and removed with their study.
 */
public class PracticeContentProvider extends TableContentProvider {

	public static final String AUTHORITY = "de.prilevex.rmz.practices.contentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/practices");

	public PracticeContentProvider() {
		super("Practice", CONTENT_URI, "idImport");
	}
}
