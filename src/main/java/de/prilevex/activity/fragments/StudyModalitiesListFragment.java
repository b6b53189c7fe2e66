/*
 * Lists studies on two levels with a single class. Without a modality argument it loads grouped
 * rows from StudyContentProvider.CONTENT_URI_GROUP, ordered by modality, and a tap pushes a new
 * instance for that modality onto tab 0. With a modality argument it loads that modality's
 * studies, newest date first. There a tap opens GalleryActivity for the study, and a long press
 * offers delete, edit and note, plus the doctor page when a doctor is linked. Those actions work
 * by writing the study's fields into public DashboardActivity fields and then showing that
 * activity's dialogs.
 */
package de.prilevex.activity.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.activity.DashboardActivity;
import de.prilevex.activity.DoctorActivity;
import de.prilevex.activity.GalleryActivity;
import de.prilevex.database.PracticeContentProvider;
import de.prilevex.database.StudyContentProvider;
import de.prilevex.helper.IntentHelper;
import de.prilevex.helper.PagerFragmentTransaction;

/**
 * Tab 0. Without arguments it lists one row per modality; a tap pushes the same fragment for that
 * modality, which lists its studies. Its root view is the container of the pages pushed over it.
 */
public class StudyModalitiesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Argument key; a null or missing value selects the modality level.
	 */
	private static final String ARG_MODALITY = "modality";
	/**
	 * Longest side in pixels that the list thumbnails are sampled down to.
	 */
	private static final int THUMBNAIL_SIZE = 256;

	/**
	 * Null on the modality level; otherwise the modality whose studies are listed, read once in
	 * onCreate.
	 */
	private String modality;
	private CursorAdapter adapter;

	public static StudyModalitiesListFragment newInstance(String modality) {
		StudyModalitiesListFragment fragment = new StudyModalitiesListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MODALITY, modality);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modality = getArguments() != null ? getArguments().getString(ARG_MODALITY) : null;
		// only the modality page offers the add item; pages pushed over it do not add it again
		setHasOptionsMenu(modality == null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		// Every instance's root gets the id App.TAB_ID + App.TAB_0, the same tab index that
		// onListItemClick passes to PagerFragmentTransaction.add.
		v.setId(App.TAB_ID + App.TAB_0);
		// button1 leads to the same DashboardActivity.checkPermissions call as the add menu item.
		v.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((DashboardActivity) getActivity()).checkPermissions();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both levels use the same row layout and thumbnail; only the row text differs.
		adapter = new CursorAdapter(getActivity(), null, 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.item_study, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				String text = cursor.getString(cursor.getColumnIndex("modality"));
				// On a study page the modality text is replaced by the study date, with the note
				// on a second line when it is not empty, e.g. "12.03.2015\nknee".
				if (modality != null) {
					text = cursor.getString(cursor.getColumnIndex("studydate"));
					String note = cursor.getString(cursor.getColumnIndex("note"));
					if (!TextUtils.isEmpty(note)) {
						text += "\n" + note;
					}
				}
				((TextView) view.findViewById(R.id.textView1)).setText(text);
				App.imageThumbnail.load(cursor.getString(cursor.getColumnIndex("thumb")),
						(ImageView) view.findViewById(R.id.imageView1), THUMBNAIL_SIZE);
			}
		};
		setListAdapter(adapter);
		// Long-press actions exist only on the study level, because a modality row does not stand
		// for a single study.
		if (modality != null) {
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					showStudyActions((Cursor) adapter.getItem(position));
					return true;
				}
			});
		}
		// Loader id 0 belongs to this fragment's own LoaderManager, so each pushed instance runs a
		// separate loader.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// CursorAdapter.getItem returns its cursor moved to this position.
		Cursor c = (Cursor) adapter.getItem(position);
		if (modality == null) {
			String name = c.getString(c.getColumnIndex("modality"));
			// Opens the tapped modality's studies as a new page above this one on tab 0.
			PagerFragmentTransaction.add(App.TAB_0, getFragmentManager(), newInstance(name), name);
		} else {
			Intent intent = IntentHelper.getIntent(getActivity(), GalleryActivity.class);
			// id is the row's _id column, which CursorAdapter reports as the item id.
			intent.putExtra(GalleryActivity.INTENT_EXTRA_STUDY_ID, id);
			startActivity(intent);
		}
	}

	/**
	 * Delete, rename and note act through the dashboard's dialogs on the study set here.
	 */
	void showStudyActions(Cursor c) {
		// These fields have to be set before showDialog runs, so that the dashboard's dialogs act
		// on this study.
		final DashboardActivity activity = (DashboardActivity) getActivity();
		activity.idStudy = c.getLong(c.getColumnIndex("_id"));
		activity.md5 = c.getString(c.getColumnIndex("md5code"));
		activity.modality = c.getString(c.getColumnIndex("modality"));
		activity.idImport = practiceImportId(activity.idStudy);
		// A value of 0 or less means no referring doctor is linked, and the doctor action is then
		// left out of the list.
		final long idDoctor = c.getLong(c.getColumnIndex("Doctor__id"));
		String[] actions = { getString(R.string.menu_delete), getString(R.string.menu_edit),
				getString(R.string.dialog_note_title), getString(R.string.menu_doctor) };
		// Holds dialog ids for the first three actions only; which equals dialogs.length (3) only
		// when the doctor entry, shown when idDoctor > 0, was picked.
		final int[] dialogs = { DashboardActivity.DIALOG_DELETE, DashboardActivity.DIALOG_EDIT, DashboardActivity.DIALOG_NOTE };
		new AlertDialog.Builder(activity)
				.setItems(idDoctor > 0 ? actions : new String[] { actions[0], actions[1], actions[2] },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which < dialogs.length) {
									activity.showDialog(dialogs[which]);
								} else {
									Intent intent = IntentHelper.getIntent(activity, DoctorActivity.class);
									intent.putExtra(DoctorActivity.INTENT_EXTRA_ID, idDoctor);
									startActivity(intent);
								}
							}
						}).show();
	}

	/**
	 * Returns the idImport of the first Practice row linked to the study, or 0 when there is none;
	 * the query goes through the provider, which groups by idImport.
	 */
	long practiceImportId(long idStudy) {
		Cursor c = getActivity().getContentResolver().query(PracticeContentProvider.CONTENT_URI, null, "Study__id=?",
				new String[] { String.valueOf(idStudy) }, null);
		long idImport = c.moveToFirst() ? c.getLong(c.getColumnIndex("idImport")) : 0;
		c.close();
		return idImport;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Runs only on the modality level, because setHasOptionsMenu is true only there.
		inflater.inflate(R.menu.studies, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_add);
		if (item != null) {
			// Visibility is read from the static DashboardActivity.menuItemAddVisibility each time
			// the menu is prepared.
			item.setVisible(DashboardActivity.menuItemAddVisibility);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			((DashboardActivity) getActivity()).checkPermissions();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * For "05.11.2014" the study sort key joins substr(…,7,4)="2014", substr(…,4,2)="11" and
	 * substr(…,1,2)="05" into "20141105", which as text sorts in date order.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Modality level: one grouped row per modality from CONTENT_URI_GROUP.
		if (modality == null) {
			return new CursorLoader(getActivity(), StudyContentProvider.CONTENT_URI_GROUP, null, null, null, "modality ASC");
		}
		// studydate is dd.MM.yyyy as the bundle gives it: newest first by year, month and day
		return new CursorLoader(getActivity(), StudyContentProvider.CONTENT_URI, null, "modality=?", new String[] { modality },
				"substr(studydate, 7, 4) || substr(studydate, 4, 2) || substr(studydate, 1, 2) DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Lets go of the cursor before the loader closes it.
		adapter.swapCursor(null);
	}
}
