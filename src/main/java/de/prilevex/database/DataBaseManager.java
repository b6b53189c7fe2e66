/*
 * Imports one study export file into the SQLite tables Study, Doctor, Image and Practice, and
 * serves cursors over those tables to the providers. addData reads the file into a JSON object and
 * opens one transaction. In it, addStudy inserts the study row, its optional referrer doctor and
 * each image, and addPractice inserts the practice under the new study id. Image and logo paths
 * are built from App.pathImages, the study's md5code and the file name in the JSON. addData and
 * radomizeCoverImage close the shared database handle after their work, so this instance's queries
 * have to run before either of them.
 */
package de.prilevex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.parse.ParsePush;

import de.prilevex.App;
import de.prilevex.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseManager
{
	final static String TAG = DataBaseManager.class.getSimpleName();
	Context context;
	/**
	 * The writable handle opened in the constructor; StudyContentProvider reads and writes the
	 * Study table through this field directly.
	 */
	SQLiteDatabase database = null;

	public DataBaseManager(final Context context)
	{
		this.context = context;
		database = new DataBaseOpenHelper(context).getWritableDatabase();
	}

	/**
	 * Returns the _id of the new Study row. The root object must hold "praxis" and "study"
	 * objects. If either is missing, getJSONObject throws before the transaction begins, so
	 * nothing is written. The lines are joined without their line breaks, which leaves the parsed
	 * values unchanged because JSON allows newlines only as whitespace between tokens.
	 */
	public long addData(final File file) throws IOException, JSONException
	{
		final FileInputStream ims = new FileInputStream(file);
		final InputStreamReader isr = new InputStreamReader(ims);
		final BufferedReader r = new BufferedReader(isr);
		String line = "";
		final StringBuilder total = new StringBuilder();
		while ((line = r.readLine()) != null)
			total.append(line);
		ims.close();
		isr.close();
		r.close();

		// Parsing the string.
		final JSONObject root = new JSONObject(total.toString());
		final JSONObject practice = root.getJSONObject("praxis");
		final JSONObject study = root.getJSONObject("study");

		// The study, its doctor, its images and the practice share one transaction, so an import
		// shows up whole or not at all.
		database.beginTransaction();
		final long idStudy;
		try {
			final String md5 = study.optString("md5code");
			// For example, with md5code "abc" the prefix p becomes App.pathImages + "/abc/", which
			// addPractice puts in front of the logo file names.
			final String p = App.pathImages + "/" + md5 + "/";
			idStudy = addStudy(study);
			addPractice(practice, p, idStudy);
			database.setTransactionSuccessful();
		} finally {
			// Also after a JSONException, so a failed import is rolled back and the database is
			// neither left in the transaction nor open.
			database.endTransaction();
			database.close();
		}
		// These notifications run after the commit, so any observer that requeries sees the
		// imported rows.
		context.getContentResolver().notifyChange(StudyContentProvider.CONTENT_URI, null);
		context.getContentResolver().notifyChange(StudyContentProvider.CONTENT_URI_GROUP, null);
		context.getContentResolver().notifyChange(PracticeContentProvider.CONTENT_URI, null);
		context.getContentResolver().notifyChange(ImageContentProvider.CONTENT_URI, null);

		return idStudy;
	}

	/**
	 * Selects all Study columns whose modality equals the bound argument, with no grouping and no
	 * sort order.
	 */
	public Cursor getStudyCursor(final String modality)
	{
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Study");
		final String[] projection = null;
		final String selection = "Study.modality=?";
		final String[] selectionArgs = { modality };
		final String groupBy = null;
		final String having = null;
		final String sortOrder = null;

		return qb.query(database, projection, selection, selectionArgs, groupBy, having, sortOrder);
	}

	/**
	 * The SQL comes from the string resource sql_get_study, with idStudy bound to its single
	 * placeholder; the caller closes the returned cursor.
	 */
	public Cursor getStudyCursor(final long idStudy)
	{
		String SQL = context.getString(R.string.sql_get_study);
		Cursor c = database.rawQuery(SQL, new String[] { String.valueOf(idStudy) });
		
		return c;
	}

	public Cursor getImageCursor(final long idStudy)
	{
		String SQL = context.getString(R.string.sql_get_images);
		Cursor c = database.rawQuery(SQL, new String[] { String.valueOf(idStudy) });
		
		return c;
	}

	/**
	 * radomizeCoverImage reads the image and thumb columns from the first row of this cursor.
	 */
	public Cursor getCoverImageCursor(final long idStudy)
	{
		String SQL = context.getString(R.string.sql_get_random_cover_image);
		Cursor c = database.rawQuery(SQL, new String[] { String.valueOf(idStudy) });
		
		return c;
	}

	public Cursor getModalityCursor()
	{
		String SQL = context.getString(R.string.sql_get_modalities);
		Cursor c = database.rawQuery(SQL, null);
		
		return c;
	}

	/**
	 * Returns the new Practice row id, or -1 when SQLiteDatabase.insert fails. Missing JSON keys
	 * become "" through optString, so a missing logo is stored as the bare folder path.
	 */
	long addPractice(final JSONObject practice, final String path, final long idStudy)
	{
		final ContentValues values = new ContentValues();

		final String idImport = practice.optString("id");
		values.put("idImport", idImport);
        // The channel name is "newsletter" followed by the practice id; id "17" gives
        // "newsletter17". The subscription runs outside the database transaction, so a rollback
        // does not reverse it.
        ParsePush.subscribeInBackground("newsletter" + idImport);

		values.put("Study__id", Long.valueOf(idStudy));
		values.put("logo", path + practice.optString("logo"));
		values.put("translogo", path + practice.optString("translogo"));
		values.put("doctorname", practice.optString("doctorname"));
		values.put("street", practice.optString("street"));
		values.put("streetnumber", practice.optString("streetnumber"));
		values.put("city", practice.optString("city"));
		values.put("zip", practice.optString("zip"));
		values.put("phone", practice.optString("phone"));
		values.put("fax", practice.optString("fax"));
		values.put("email", practice.optString("email"));
		values.put("website", practice.optString("website"));

		return database.insert("Practice", null, values);
	}

	/**
	 * Stores the referrer's contact data keyed by the study id; addStudy calls this only when
	 * "referrer" is present.
	 */
	long addDoctor(final JSONObject doctor, final long idStudy)
	{
		final ContentValues values = new ContentValues();

		final String idImport = doctor.optString("id");
		values.put("idImport", idImport);
		values.put("Study__id", Long.valueOf(idStudy));
		values.put("doctorname", doctor.optString("doctorname"));
		values.put("name", doctor.optString("name"));
		values.put("street", doctor.optString("street"));
		values.put("streetnumber", doctor.optString("streetnumber"));
		values.put("city", doctor.optString("city"));
		values.put("zip", doctor.optString("zip"));
		values.put("phone", doctor.optString("phone"));
		values.put("fax", doctor.optString("fax"));
		values.put("email", doctor.optString("email"));
		values.put("website", doctor.optString("website"));

		return database.insert("Doctor", null, values);
	}

	/**
	 * Inserts the Study row first, so its id can key the doctor and image rows. It then copies the
	 * first image's paths and the doctor id onto the study row as its cover. A missing "images"
	 * array throws JSONException, which rolls back the whole import.
	 */
	long addStudy(final JSONObject study) throws JSONException
	{
		final ContentValues values = new ContentValues();

		values.put("idImport", study.optString("id"));
		values.put("studydate", study.optString("studydate"));
		final String modality = study.optString("modality");
		values.put("modality", modality);
		final String md5 = study.optString("md5code");
		values.put("md5code", md5);
		final long idStudy = database.insert("Study", null, values);

		final JSONObject doctor = study.optJSONObject("referrer");
		// Stays -1 without a referrer, and -1 is then written as Doctor__id whenever the study has
		// images.
		long idDoctor = -1;
		if (doctor != null)
			idDoctor = addDoctor(doctor, idStudy);

		String p = App.pathImages + "/" + md5 + "/";
		final JSONArray images = study.getJSONArray("images");
		final int size = images.length();
		for (int i = 0; i < size; i++) {
			final JSONObject image = images.getJSONObject(i);
			addImage(image, idStudy, p, modality);
		}
		// With zero images the update is skipped, so the study keeps empty image, thumb and
		// Doctor__id columns.
		if (size > 0) {
			ContentValues cv = new ContentValues();
			// addImage uses optString, but getString throws when the first entry lacks "image" or
			// "thumb", and that aborts the import.
			cv.put("image", p + images.getJSONObject(0).getString("image"));
			cv.put("thumb", p + images.getJSONObject(0).getString("thumb"));
			cv.put("Doctor__id", Long.valueOf(idDoctor));
			database.update("Study", cv, "_id=" + idStudy, null);
		}
		
		return idStudy;
	}

	/**
	 * title receives the study's modality from addStudy, and path must already end in "/".
	 */
	long addImage(final JSONObject image, final long idStudy, final String path, String title)
	{
		final ContentValues values = new ContentValues();

		values.put("image", path + image.optString("image"));
		values.put("thumb", path + image.optString("thumb"));
		values.put("title", title);
		values.put("Study__id", Long.valueOf(idStudy));

		return database.insert("Image", null, values);
	}

	/**
	 * Gives every study a new cover image and thumb taken from the cover query, inside one
	 * transaction. It then notifies the providers' observers and closes the database.
	 */
	public void radomizeCoverImage()
	{
        long idStudy = -1;
        Cursor cr = database.rawQuery(context.getString(R.string.sql_get_all_studies), null);
        database.beginTransaction();
		for (boolean notempty = cr.moveToFirst(); notempty; notempty = cr.moveToNext())
		{
			idStudy = cr.getLong(cr.getColumnIndex("_id"));
			ContentValues cv = new ContentValues();
            Cursor c = getCoverImageCursor(idStudy);
            c.moveToFirst();
            // A study with no matching image returns an empty cursor and keeps its current cover.
            if (c.getCount() > 0) {
                cv.put("image", c.getString(c.getColumnIndex("image")));
                cv.put("thumb", c.getString(c.getColumnIndex("thumb")));
                database.update("Study", cv, "_id=" + idStudy, null);
            }
            c.close();
		}
		cr.close();
		database.setTransactionSuccessful();
		database.endTransaction();
		context.getContentResolver().notifyChange(StudyContentProvider.CONTENT_URI, null);
		context.getContentResolver().notifyChange(StudyContentProvider.CONTENT_URI_GROUP, null);
		context.getContentResolver().notifyChange(PracticeContentProvider.CONTENT_URI, null);
		context.getContentResolver().notifyChange(ImageContentProvider.CONTENT_URI, null);
		
		if (database != null)
			database.close();
	}

	/**
	 * Removes the study row by id; unlike StudyContentProvider.delete, it sends no change
	 * notification.
	 */
	public void deleteStudy(final long idStudy)
	{
		database.delete("Study", "_id=?", new String[] { String.valueOf(idStudy) });
	}
}
