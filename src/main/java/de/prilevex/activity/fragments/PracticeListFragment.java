/*
 * Lists every practice from the content provider, sorted by doctor name, and adds an impressum row
 * as a list footer. A cursor loader feeds the PracticeAdapter through swapCursor. Tapping a row
 * pushes a PracticeFragment for that practice onto the contact tab, and tapping the footer pushes
 * an ImpressumFragment instead. Both pages get the contact tab's title from the tasks array.
 */
package de.prilevex.activity.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.activity.adapter.PracticeAdapter;
import de.prilevex.database.PracticeContentProvider;
import de.prilevex.helper.PagerFragmentTransaction;

public class PracticeListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	PracticeAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
		// The footer is added before setListAdapter, since ListView on older platform versions
		// rejects footers added after an adapter is set.
		addImpressumFooter();
		// The adapter starts without a cursor; onLoadFinished supplies one once the query
		// completes.
		adapter = new PracticeAdapter(getActivity(), null);
		setListAdapter(adapter);
		getListView().setHorizontalFadingEdgeEnabled(true);
		getListView().setVerticalFadingEdgeEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_practices_list, container, false);
		// set unique id for tab for transaction
		v.setId(App.TAB_ID + App.TAB_CONTACT);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		addFragmentToStack(position);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	void addFragmentToStack(int position) {
		// Negative positions are ignored and push nothing.
		if (position >= 0) {
			Fragment newFragment;
			// the last row is the impressum footer
			if (position == getListView().getCount() - 1) {
				newFragment = new ImpressumFragment();
			} else {
				// Other rows have no header in front of them, so the list position is also the
				// adapter position; the item is read as a Cursor positioned at that row.
				Cursor c = (Cursor) getListAdapter().getItem(position);
				newFragment = PracticeFragment.newInstance(App.TAB_CONTACT, c.getLong(c.getColumnIndex("_id")), c.getLong(c
						.getColumnIndex("idImport")));
			}
			// The contact tab's entry of the tasks array is the title for the new page.
			PagerFragmentTransaction.add(App.TAB_CONTACT, getFragmentManager(), newFragment, getResources().getStringArray(R.array.tasks)[App.TAB_CONTACT]);
		}
	}

	private void addImpressumFooter() {
		View footer = View.inflate(getActivity(), R.layout.item_list_text, null);
		((TextView) footer.findViewById(R.id.textView1)).setText(R.string.impressum);
		getListView().addFooterView(footer, null, true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = null;
		// Sorts by name ascending, and by larger _id first when names are equal: for two rows with
		// the same name, _id 7 comes before _id 3.
		CursorLoader cursorLoader = new CursorLoader(getActivity(), PracticeContentProvider.CONTENT_URI, projection, null, null, "doctorname"
				+ ", " + "_id" + " DESC");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter's previous cursor is not closed here, because the loader owns and closes it.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null empties the list, so the adapter stops using a cursor the loader is about
		// to release.
		adapter.swapCursor(null);
	}
}
