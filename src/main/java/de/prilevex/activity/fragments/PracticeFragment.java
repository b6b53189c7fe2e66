/*
 * Shows one practice's details from the local content provider and offers actions for it.
 * onActivityCreated starts a cursor loader that selects the row whose _id is the practice id.
 * onLoadFinished stores the cursor, and updateUi copies its contact fields into members and fills
 * the view. Separately, onViewCreated asks the server which modules the practice has and reveals
 * the newsletter, opening-hours and waiting-ticker buttons to match. onClick reads the members
 * that updateUi set, so each action uses values from the last loaded row.
 */
package de.prilevex.activity.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.database.PracticeContentProvider;
import de.prilevex.helper.Environment;
import de.prilevex.helper.IntentHelper;
import de.prilevex.helper.PagerFragmentTransaction;
import de.prilevex.helper.PortableDocumentFormatUtil;
import de.prilevex.service.model.Modules;
import de.prilevex.service.request.ModulesRequest;

public class PracticeFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Holds the loader's current cursor; it is replaced in onLoadFinished and cleared in
	 * onLoaderReset.
	 */
	private Cursor cursor;
	private String phone;
	private String email;
	private String website;
	private String doctorname;
	/**
	 * Holds the doctor name plus the street and city lines, built in updateUi and used as the maps
	 * search text.
	 */
	private String query;
	/**
	 * Starts from the arguments and is overwritten by the row's idImport column. It keys the
	 * modules request, the opening-time and waiting-ticker screens, and the newsletter address.
	 */
	private long mIdImport;
	private long id;
	/**
	 * Identifies the pager page that new fragments are pushed onto.
	 */
	private int mPageId;
	@InjectView(android.R.id.progress)
	View mProgress;
	@InjectView(android.R.id.content)
	View mContent;

	/**
	 * The keys written here must match the ones read in onCreate.
	 */
	public static PracticeFragment newInstance(int pageId, long id, long idImport) {
		PracticeFragment fragment = new PracticeFragment();
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putLong("idImport", idImport);
		args.putInt("pageId", pageId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getArguments() != null ? getArguments().getLong("id") : 0;
		mIdImport = getArguments() != null ? getArguments().getLong("idImport") : 0;
		mPageId = getArguments() != null ? getArguments().getInt("pageId") : 0;
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_add);
		if (item != null) {
			item.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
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

	public long getPracticeId() {
		return id;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0; initLoader reconnects to an existing loader with this id, so a cached
		// cursor may arrive without a new query.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_practice, null);
		v.setHorizontalFadingEdgeEnabled(true);
		v.setVerticalFadingEdgeEnabled(true);
		ButterKnife.inject(this, v);
		return v;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The content stays hidden until the modules request answers, whether it succeeds or
		// fails.
		mContent.setVisibility(View.GONE);
		RequestQueue requestQueue = App.getRequestQueue();
		Request<Modules> request = new ModulesRequest(mIdImport, new Response.Listener<Modules>() {
			@Override
			public void onResponse(Modules response) {
				// Each module flag separately registers this fragment as the button's click
				// handler and shows that button and its divider; buttons for absent modules keep
				// their layout visibility.
				if (response.hasNewsletter()) {
					view.findViewById(R.id.button).setOnClickListener(PracticeFragment.this);
					view.findViewById(R.id.button).setVisibility(View.VISIBLE);
					view.findViewById(R.id.buttonDivider).setVisibility(View.VISIBLE);
				}
				if (response.hasOpeningHours()) {
					view.findViewById(R.id.button0).setOnClickListener(PracticeFragment.this);
					view.findViewById(R.id.button0).setVisibility(View.VISIBLE);
					view.findViewById(R.id.button0Divider).setVisibility(View.VISIBLE);
				}
				if (response.hasWaitingTicker()) {
					view.findViewById(R.id.button10).setOnClickListener(PracticeFragment.this);
					view.findViewById(R.id.button10).setVisibility(View.VISIBLE);
					view.findViewById(R.id.button10Divider).setVisibility(View.VISIBLE);
				}
				mContent.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
					Toast.makeText(getActivity().getApplicationContext(), "Module konnten nicht geladen werden.", Toast.LENGTH_SHORT).show();
					mContent.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
				}
			}
		});
		requestQueue.add(request);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button0) {
			// The two newInstance calls take their arguments in different orders: opening time
			// gets (id, name, phone) and waiting ticker gets (id, phone, name).
			PagerFragmentTransaction.add(mPageId, getFragmentManager(),
					OpeningTimeFragment.newInstance(mIdImport, doctorname, phone), doctorname);
		} else if (view.getId() == R.id.button10) {
			PagerFragmentTransaction.add(mPageId, getFragmentManager(),
					WaitingTickerFragment.newInstance(mIdImport, phone, doctorname), doctorname);
		} else if (view.getId() == R.id.button) {
			// The newsletter address is formatted with mIdImport through %d, then passed through
			// Environment.server before the PDF is opened.
			new PortableDocumentFormatUtil(getActivity()).openPdf(Environment.server(String.format("https://www.newsletter-host.example/API/getNewsletter/%d", mIdImport)));
		} else {
			Intent intent = null;
			switch (view.getId()) {
			// The remaining buttons each build an external intent from the values that updateUi
			// stored.
			case R.id.button1:
				intent = IntentHelper.getPhoneCallIntent(phone);
				break;
			case R.id.button2:
				intent = IntentHelper.getGoogleMapsPinIntent(0.0, 0.0, query, 15);
				break;
			case R.id.button3:
				intent = IntentHelper.getShareIntent("Kontaktaufnahme", "");
				// EXTRA_EMAIL expects an array of recipient addresses, so the single address is
				// wrapped.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				break;
			case R.id.button4:
				intent = IntentHelper.getBrowserIntent(website);
				break;
			}
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Reads only the first row; the _id selection matches a single practice. A null or empty cursor
	 * leaves the view unchanged.
	 */
	private void updateUi() {
		if (cursor != null && cursor.moveToFirst()) {
			mIdImport = cursor.getInt(cursor.getColumnIndex("idImport"));
			phone = cursor.getString(cursor.getColumnIndex("phone"));
			String fax = cursor.getString(cursor.getColumnIndex("fax"));
			email = cursor.getString(cursor.getColumnIndex("email"));
			String tmpWebsite = cursor.getString(cursor.getColumnIndex("website"));
			if (tmpWebsite.length() > 0 && !tmpWebsite.startsWith("http")) {
				tmpWebsite = "http://" + tmpWebsite;
			}
			website = tmpWebsite;
			doctorname = cursor.getString(cursor.getColumnIndex("doctorname"));
			String uri = cursor.getString(cursor.getColumnIndex("logo"));

			View view = getView();
			View imageViewContainer = view.findViewById(R.id.imageViewContainer1);
			// Without a logo URI the whole image container is hidden rather than showing an empty
			// image.
			if (TextUtils.isEmpty(uri)) {
				imageViewContainer.setVisibility(View.GONE);
			} else {
				imageViewContainer.setVisibility(View.VISIBLE);
				App.image.load(uri, (ImageView) view.findViewById(R.id.imageView1), 0);
			}

			// Each contact button gets a click handler only when its value is non-empty; otherwise
			// the button is hidden.
			if (phone.length() > 0)
				view.findViewById(R.id.button1).setOnClickListener(this);
			else
				view.findViewById(R.id.button1).setVisibility(View.GONE);

			if (email.length() > 0)
				view.findViewById(R.id.button3).setOnClickListener(this);
			else
				view.findViewById(R.id.button3).setVisibility(View.GONE);

			if (website.length() > 0)
				view.findViewById(R.id.button4).setOnClickListener(this);
			else
				view.findViewById(R.id.button4).setVisibility(View.GONE);

			TextView name = (TextView) view.findViewById(R.id.textView1);
			name.setText(doctorname);

			TextView address = (TextView) view.findViewById(R.id.textView2);
			StringBuilder builder = new StringBuilder();
			builder.append(cursor.getString(cursor.getColumnIndex("street")) + " ");
			builder.append(cursor.getString(cursor.getColumnIndex("streetnumber")) + "\n");
			builder.append(cursor.getString(cursor.getColumnIndex("zip")) + " ");
			builder.append(cursor.getString(cursor.getColumnIndex("city")) + "\n");

			// query is taken before the phone and fax lines are appended, so the map search uses
			// only the name and address, e.g. "Name Street 5\n12345 City\n".
			query = doctorname + " " + builder.toString();
			builder.append(getString(R.string.format_phone, phone) + "\n");
			builder.append(getString(R.string.format_fax, fax));
			address.setText(builder.toString());
			view.findViewById(R.id.button2).setOnClickListener(this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = null;
		// Selects the single row whose _id equals the practice id taken from the arguments.
		String selection = "_id=" + getPracticeId();

		CursorLoader cursorLoader = new CursorLoader(getActivity(), PracticeContentProvider.CONTENT_URI, projection, selection, null, null);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		cursor = data;
		// The cursor is stored first because updateUi reads it through the field.
		updateUi();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the reference because the loader is about to release this cursor.
		cursor = null;
	}
}
