/*
 * Backs a ViewPager with one zoomable ImageViewTouch page per cursor row, loading that row's
 * "image" path through App.image.load with a size of 0. Each page made by instantiateItem is kept
 * in a position-keyed SparseArray until destroyItem removes it, so getView returns a page only
 * while the pager holds it, and null otherwise.
 */
package de.prilevex.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import de.prilevex.App;
import de.prilevex.ui.imagezoom.ImageViewTouch;
import de.prilevex.ui.imagezoom.ImageViewTouchCallback;

/**
 * One zoomable page for each row of the cursor, showing the file in its "image" column.
 */
public class GalleryAdapter extends PagerAdapter {

	private final Context context;
	private final Cursor cursor;
	private final ImageViewTouchCallback callback;
	/**
	 * Holds only the positions that have been instantiated and not yet destroyed.
	 */
	private final SparseArray<ImageViewTouch> views = new SparseArray<ImageViewTouch>();

	public GalleryAdapter(Context context, Cursor cursor, ImageViewTouchCallback callback) {
		this.context = context;
		this.cursor = cursor;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null cursor gives an empty pager instead of failing.
		return cursor == null ? 0 : cursor.getCount();
	}

	public ImageViewTouch getView(int position) {
		return views.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageViewTouch view = new ImageViewTouch(context, null);
		view.setCallback(callback);
		// The cursor is shared by all pages, so it has to be moved to this page's row before its
		// column is read.
		cursor.moveToPosition(position);
		App.image.load(cursor.getString(cursor.getColumnIndex("image")), view, 0);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		views.put(position, view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		views.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}
}
