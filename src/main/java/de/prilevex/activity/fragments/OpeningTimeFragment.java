/*
 * Shows a practice's opening hours, loaded from the network, and lets the user phone the practice.
 * newInstance packs the practice id, name and phone number into the argument bundle, and onCreate
 * reads them back. After the views are bound, onViewCreated runs onRefresh, which queues an
 * OpeningBaseRequest; its callbacks fill the list and the open/closed line, or show an error text.
 * The received WeekdayResult is kept, so call can ask isClosed whether the user must confirm
 * before dialing.
 */
package de.prilevex.activity.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.activity.adapter.OpeningTimeAdapter;
import de.prilevex.helper.IntentHelper;
import de.prilevex.service.model.Weekday;
import de.prilevex.service.model.WeekdayResult;
import de.prilevex.service.request.OpeningBaseRequest;

import java.net.HttpURLConnection;
import java.util.TimeZone;

public class OpeningTimeFragment extends Fragment {
	private long mPracticeId;
	/**
	 * Holds the last successful response; it stays null until a request succeeds, and while it is
	 * null isClosed reports open.
	 */
	private WeekdayResult mWeekdayResult;
	private String mPhoneNumber;
	private String mTitle;
	@InjectView(R.id.list_opening_time)
	ListView mListView;
	@InjectView(R.id.textView01)
	TextView mOpen;
	@InjectView(android.R.id.empty)
	TextView mEmpty;
	@InjectView(android.R.id.progress)
	View mProgress;
	@InjectView(android.R.id.content)
	View mContent;

	/**
	 * The keys written here must match the ones read in onCreate; the name ends up in mTitle.
	 */
	public static OpeningTimeFragment newInstance(long id, String name, String phoneNumber) {
		OpeningTimeFragment fragment = new OpeningTimeFragment();
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putString("phoneNumber", phoneNumber);
		args.putString("name", name);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an argument bundle the id falls back to 0, and the phone number and title fall
		// back to null.
		mPracticeId = getArguments() != null ? getArguments().getLong("id") : 0;
		mPhoneNumber = getArguments() != null ? getArguments().getString("phoneNumber") : null;
		mTitle = getArguments() != null ? getArguments().getString("name") : null;
		// Without this call, onPrepareOptionsMenu and onOptionsItemSelected are not invoked for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@OnClick(R.id.button01)
	void call() {
		// When the practice is closed, dialing waits for the positive dialog button; when it is
		// open, dialing starts at once, but only if a number is set.
		if (isClosed()) {
			new AlertDialogWrapper.Builder(getActivity()).setTitle("Die Praxis ist momentan geschlossen")
					.setMessage("Möchten Sie trotzdem anrufen?").setPositiveButton("Ja", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(IntentHelper.getPhoneCallIntent(mPhoneNumber));
						}
					}).setNegativeButton("Nein", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		} else if (!TextUtils.isEmpty(mPhoneNumber)) {
			startActivity(IntentHelper.getPhoneCallIntent(mPhoneNumber));
		}
	}

	/**
	 * Answers true only when a response exists, its weekday array is non-empty, and the first
	 * entry reports closed in the configured zone. The zone id is trimmed before lookup, and
	 * TimeZone falls back to GMT for an id it does not know.
	 */
	private boolean isClosed() {
		boolean closed = false;
		if (mWeekdayResult != null) {
			Weekday[] weekdays = mWeekdayResult.getWeekdays();
			TimeZone timeZone = TimeZone.getTimeZone(mWeekdayResult.getConfiguration().getTimezone().trim());
			if (weekdays != null && weekdays.length > 0 && weekdays[0].isCurrentlyClosed(timeZone)) {
				closed = true;
			}
		}
		return closed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The action-bar home button behaves like the back key.
		case android.R.id.home:
			getActivity().onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The add item is hidden on this screen; the null check covers menus that do not contain
		// it.
		MenuItem item = menu.findItem(R.id.menu_add);
		if (item != null) {
			item.setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_opening_time, null);
		v.setHorizontalFadingEdgeEnabled(true);
		v.setVerticalFadingEdgeEnabled(true);
		// Injection must happen here, because onViewCreated and onRefresh use the bound fields at
		// once.
		ButterKnife.inject(this, v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The empty view shows while the list has no adapter, and the error callback writes its
		// message into it.
		mListView.setEmptyView(mEmpty);
		onRefresh();
	}

	public void onRefresh() {
		// Clearing the adapter and hiding the content resets the screen until the new result
		// arrives.
		mListView.setAdapter(null);
		mContent.setVisibility(View.GONE);
		// Each refresh adds to the app's shared queue and never cancels its request, so callbacks
		// can arrive after detach; isReady() guards them.
		RequestQueue requestQueue = App.getRequestQueue();
		Request<WeekdayResult> request = new OpeningBaseRequest(mPracticeId, new Response.Listener<WeekdayResult>() {
			@Override
			public void onResponse(WeekdayResult response) {
				// Skips the update when the fragment is no longer attached to a live activity.
				if (isReady()) {
					mWeekdayResult = response;
					mListView.setAdapter(new OpeningTimeAdapter(getActivity(), response));
					// isClosed runs after mWeekdayResult is set, so the status line reflects this
					// response.
					mOpen.setText(isClosed() ? "Praxis im Moment nicht geöffnet." : "Praxis im Moment geöffnet.");
					mContent.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (isReady()) {
					// The default error text is set first; a 404 replaces it with the not-found
					// text, while other codes or a missing network response keep the default.
					mEmpty.setText(getString(R.string.request_error_default));
					NetworkResponse networkResponse = error.networkResponse;
					if (networkResponse != null) {
						switch (networkResponse.statusCode) {
						case HttpURLConnection.HTTP_NOT_FOUND:
							mEmpty.setText(getString(R.string.request_error_not_found));
							break;
						}
					}
					mContent.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
				}
			}
		});
		requestQueue.add(request);
	}

	/**
	 * True only while an activity exists, it is not finishing, and this fragment is added;
	 * getString and the view updates depend on all three.
	 */
	private boolean isReady() {
		return getActivity() != null && !getActivity().isFinishing() && isAdded();
	}
}
