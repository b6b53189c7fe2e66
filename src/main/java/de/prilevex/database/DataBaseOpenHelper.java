/*
 * Creates the SQLite schema when the database is first made: a Study table, Image rows that belong
 * to a study, and Practice and Doctor tables that share the same contact columns. A trigger
 * removes a study's Image, Practice and Doctor rows once its Study row is deleted. The schema
 * version is 1.
 */
package de.prilevex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of the studies, their images, practices and referring doctors. Image, Practice and Doctor
 * rows belong to a study through Study__id and go with it when it is deleted.
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "prilevex.db";
	static final int DATABASE_VERSION = 1;

	public DataBaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Study (_id INTEGER PRIMARY KEY AUTOINCREMENT, idImport TEXT, studydate TEXT, "
				+ "modality TEXT, md5code TEXT, image TEXT, thumb TEXT, Doctor__id INTEGER, note TEXT)");
		// isFavorite defaults to 0, which the favourites grid's isFavorite!=0 filter treats as not
		// a favourite.
		db.execSQL("CREATE TABLE Image (_id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT, thumb TEXT, title TEXT, "
				+ "Study__id INTEGER, isFavorite INTEGER NOT NULL DEFAULT 0)");
		// One shared column list keeps the contact columns of Practice and Doctor identical; each
		// table appends its own extra columns.
		String contact = "idImport TEXT, Study__id INTEGER, doctorname TEXT, street TEXT, streetnumber TEXT, city TEXT, "
				+ "zip TEXT, phone TEXT, fax TEXT, email TEXT, website TEXT";
		db.execSQL("CREATE TABLE Practice (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + contact + ", logo TEXT, translogo TEXT)");
		db.execSQL("CREATE TABLE Doctor (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + contact + ", name TEXT)");
		// Because the deletion cascades in SQL, callers delete only the Study row; child rows are
		// matched on Study__id = old._id.
		db.execSQL("CREATE TRIGGER StudyDelete AFTER DELETE ON Study BEGIN "
				+ "DELETE FROM Image WHERE Study__id = old._id; "
				+ "DELETE FROM Practice WHERE Study__id = old._id; "
				+ "DELETE FROM Doctor WHERE Study__id = old._id; END");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
