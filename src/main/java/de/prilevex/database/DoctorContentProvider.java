package de.prilevex.database;

import android.net.Uri;

/**
 * The referring doctors of the imported studies. Rows are added through DataBaseManager.addData
 * and removed with their study.
 */
public class DoctorContentProvider extends TableContentProvider {

	public static final String AUTHORITY = "de.prilevex.rmz.doctors.contentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/doctors");

	public DoctorContentProvider() {
		super("Doctor", CONTENT_URI, null);
	}
}
