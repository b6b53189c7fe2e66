/*
 * Lists the weekdays of a WeekdayResult as one text row each, formatting every Weekday's date in
 * the time zone named by the result's configuration.
 */
package de.prilevex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.prilevex.R;
import de.prilevex.service.model.Weekday;
import de.prilevex.service.model.WeekdayResult;

import java.util.TimeZone;

/**
 * A row per weekday of the opening hours, in the time zone of the answer's configuration.
 */
public class OpeningTimeAdapter extends BaseAdapter {

	private final Context context;
	private final Weekday[] weekdays;
	private final TimeZone timeZone;

	public OpeningTimeAdapter(Context context, WeekdayResult result) {
		this.context = context;
		// A missing weekday array becomes an empty one, so getCount and getItem need no null
		// checks.
		this.weekdays = result.getWeekdays() != null ? result.getWeekdays() : new Weekday[0];
		// The zone name is trimmed before the lookup; TimeZone.getTimeZone falls back to GMT for
		// an ID it does not know.
		this.timeZone = TimeZone.getTimeZone(result.getConfiguration().getTimezone().trim());
	}

	@Override
	public int getCount() {
		return weekdays.length;
	}

	@Override
	public Weekday getItem(int position) {
		return weekdays[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its text is replaced.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.item_list_text, null);
		((TextView) view.findViewById(R.id.textView1)).setText(getItem(position).getDate(timeZone));
		return view;
	}
}
