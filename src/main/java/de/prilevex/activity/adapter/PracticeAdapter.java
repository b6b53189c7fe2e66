/*
 * Shows each practice row of a cursor as a single text item, with the "doctorname" and "city"
 * columns joined by a newline.
 */
package de.prilevex.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.prilevex.R;

/**
 * A row per practice with its name and city.
 */
public class PracticeAdapter extends CursorAdapter {

	public PracticeAdapter(Context context, Cursor cursor) {
		// With flags 0 no content observer is registered, so the caller has to supply and swap the
		// cursor.
		super(context, cursor, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.item_list_text, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.textView1)).setText(cursor.getString(cursor.getColumnIndex("doctorname")) + "\n"
				+ cursor.getString(cursor.getColumnIndex("city")));
	}
}
