/*
 * Shows the favourite images as a grid of thumbnails. A CursorLoader queries ImageContentProvider
 * for rows whose isFavorite is non-zero, and the loaded cursor is swapped into an inline
 * CursorAdapter that loads each row's "thumb" path through App.imageThumbnail. A tap starts
 * GalleryActivity in favourites mode and passes only the grid position, not a row id.
 */
package de.prilevex.activity.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.activity.GalleryActivity;
import de.prilevex.database.ImageContentProvider;
import de.prilevex.helper.IntentHelper;

/**
 * Tab 1: the favourite pictures' thumbnails, newest first. A tap opens the favourites gallery there.
 */
public class FavoriteGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Created in onCreateView with no cursor; the loader callbacks later fill it and clear it.
	 */
	private CursorAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorites, container, false);
		// The same pixel value sets the cell height and the size passed to the thumbnail loader.
		final int size = getResources().getDimensionPixelSize(R.dimen.thumb);
		adapter = new CursorAdapter(getActivity(), null, 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				ImageView view = new ImageView(context);
				// Each cell fills its column's width at a fixed thumbnail height, and the picture
				// is cropped to fill the cell.
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				return view;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				App.imageThumbnail.load(cursor.getString(cursor.getColumnIndex("thumb")), (ImageView) view, size);
			}
		};
		GridView grid = (GridView) v.findViewById(R.id.gridView1);
		// Shown in place of the grid while the cursor is null or has no rows.
		grid.setEmptyView(v.findViewById(android.R.id.empty));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = IntentHelper.getIntent(getActivity(), GalleryActivity.class);
				intent.putExtra(GalleryActivity.INTENT_EXTRA_FAVORITES, true);
				intent.putExtra(GalleryActivity.INTENT_EXTRA_POSITION, position);
				startActivity(intent);
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started only after onCreateView has created the adapter, because onLoadFinished swaps
		// the cursor into it.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Rows are sorted by their isFavorite value in descending order, so larger values come
		// first; SQLite decides the order among equal values.
		return new CursorLoader(getActivity(), ImageContentProvider.CONTENT_URI, null, "isFavorite!=0", null, "isFavorite DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Lets go of the cursor the loader is about to close, so the grid no longer reads from it.
		adapter.swapCursor(null);
	}
}
