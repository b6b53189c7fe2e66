/*
 * Hosts a four-tab dashboard: a ViewPager filled by the inner pager adapter, with a tab strip and
 * a navigation drawer kept on the same page index, and a splash dialog on a fresh start. It binds
 * to DownloadService in onCreate and unbinds in onDestroy, and the service's progress and import
 * callbacks drive the progress bar and toolbar. A cursor loader over grouped studies sets
 * studyCount, which checkActionBar uses to hide the toolbar on the first tab while no study
 * exists. Each tab's fragment back stack is found by entry names that start with App.TAB_ID plus
 * the tab index. The back key, the home item and the toolbar navigation icon all pop those
 * entries. Managed dialogs delete, rename or annotate the study in idStudy, using md5, modality
 * and idImport, which this class reads but never assigns.
 */
package de.prilevex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.astuetz.PagerSlidingTabStrip;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.parse.ParsePush;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.activity.fragments.FavoriteGridFragment;
import de.prilevex.activity.fragments.HelpFragment;
import de.prilevex.activity.fragments.StudyModalitiesListFragment;
import de.prilevex.database.ImageContentProvider;
import de.prilevex.database.StudyContentProvider;
import de.prilevex.helper.FeatureManager;
import de.prilevex.material.ContactFragment;
import de.prilevex.service.DownloadService;

import java.io.File;

/**
 * Acts as its own loader callback for the study list and as the DownloadService callback, so both
 * data sources update the same toolbar and progress bar.
 */
public class DashboardActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, DownloadService.Callback {
	public static final String INTENT_EXTRA_STUDY_ID = "INTENT_EXTRA_STUDY_ID";
	/**
	 * Ids passed to showDialog; onCreateDialog builds the matching dialog and onPrepareDialog
	 * refills it before each showing.
	 */
	public static final int DIALOG_DELETE = 2;

	public static final int DIALOG_EDIT = 3;

	public static final int DIALOG_NOTE = 4;

	private static final int DIALOG_SPLASH = 1;
	/** Sleep time of user to view splash screen */
	private static final long DIALOG_SPLASH_TIME = 2000;

	/**
	 * Static, so one value is shared by every instance; checkActionBar and onLoadFinished set it
	 * to whether tab 0 is the current page.
	 */
	public static boolean menuItemAddVisibility = true;
	EditText editText;
	/**
	 * Suffix of the push channel "newsletter" + idImport that DeleteStudyTask unsubscribes from.
	 */
	public long idImport;

	/**
	 * Row id used by the delete, rename and note dialogs in their content provider selections.
	 */
	public long idStudy;
	private PagerSlidingTabStrip indicator;
	private DownloadService mBoundService;

	private Drawer.Result mDrawerResult;
	protected Dialog mSplashDialog;
	private View mSplashScreen;
	private Toolbar mToolbar;
	private View mToolbarContainer;
	ViewPager mViewPager;

	/**
	 * Name of the folder under App.pathImages whose files DeleteStudyTask removes.
	 */
	public String md5;
	/**
	 * Text put into the rename field by onPrepareDialog.
	 */
	public String modality;
	public MyFragmentPagerAdapter pageAdapter;

	private ProgressBar progressBar;

	/**
	 * Receives the splash view's touch events; MyGestureDetector closes the splash on a single
	 * tap.
	 */
	GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
	/**
	 * Stays 0 until the first loader result, so an earlier checkActionBar on tab 0 hides the
	 * toolbar.
	 */
	private int studyCount = 0;
	/**
	 * Set as soon as binding is requested, before any connection exists, so doUnbindService
	 * unbinds even if onServiceConnected never ran.
	 */
	private boolean mIsBound = false;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Registers this activity for progress and import callbacks once the local binder
			// hands over the service.
			mBoundService = ((DownloadService.LocalBinder) service).getService();
			mBoundService.setCallback(DashboardActivity.this);

            if (mBoundService.isImporting() || !mBoundService.isDownloading()) {
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Cleared so doUnbindService skips resetting the callback on a service that is gone.
			mBoundService = null;
		}
	};


	@Override
	public void onDownloadProgress(int progress) {
        // Each progress report makes the bar visible again, since onImportFinish hides it.
        getProgressBar().setVisibility(View.VISIBLE);
        getProgressBar().setProgress(progress);
	}

	@Override
	public void onImportFinish(Exception exception, long idStudy) {
        // Hides the bar and brings the toolbar back on every finish, whether or not an exception
        // is passed in.
        getProgressBar().setVisibility(View.GONE);
        showToolbar();
	}

	void doBindService() {
		// BIND_AUTO_CREATE starts the service if needed; mConnection receives the binder.
		bindService(new Intent(this, DownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		// The flag guard makes a second call, or a call without binding, do nothing.
		if (mIsBound) {
			// Unregister from the service, if it is connected.
			if (mBoundService != null)
				mBoundService.setCallback(null);
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}

	public int getCurrentPageIndex() {
		if (mViewPager != null) {
			return mViewPager.getCurrentItem();
		} else {
			// -1 means the pager has not been looked up yet.
			return -1;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		doBindService();

		setTitle(null);
		setContentView(R.layout.activity_dashboard);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setElevation(0);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		mToolbarContainer = findViewById(R.id.toolbar_container);
		mSplashScreen = findViewById(R.id.splash);

		// The splash dialog is shown only on a fresh start; after recreation the splash view is
		// hidden at once.
		if (savedInstanceState == null) {
			showDialog(DIALOG_SPLASH);
		} else {
			mSplashScreen.setVisibility(View.GONE);
		}

		pageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.photo_page_margin));
		mViewPager.setAdapter(pageAdapter);
		// A limit of 3 keeps every page of the four tabs alive once created.
		mViewPager.setOffscreenPageLimit(3);
		indicator.setViewPager(mViewPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A page change recomputes toolbar and menu state and the title, and copies the
				// index into the drawer selection.
				checkActionBar();
				updateTitle();
				mDrawerResult.setSelection(position, false);
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progress);
		// Loader id 0 with this activity as callbacks; its results land in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Pushing or popping a tab's fragment can change the title and the navigation
				// icon, so both are recomputed.
				updateTitle();
			}
		});

		mDrawerResult = new com.mikepenz.materialdrawer.Drawer()
			.withActivity(this)
			.withActionBarDrawerToggle(false)
			.withTranslucentStatusBar(false)

			.withHeader(R.layout.material_drawer_header)
			.withSelectedItem(0)
			.addDrawerItems(
				new SecondaryDrawerItem()
					.withName("Untersuchungen")
					.withIcon(R.drawable.ic_untersuchungen_w)
					.withSelectedIcon(R.drawable.ic_untersuchungen_green)
					.withSelectedIconColorRes(R.color.prilevex_accent)
					.withIdentifier(10)
					.withCheckable(true),
				new SecondaryDrawerItem()
					.withName("Favoriten")
					.withIcon(R.drawable.ic_favoriten_w)
					.withSelectedIcon(R.drawable.ic_favoriten_green)
					.withSelectedIconColorRes(R.color.prilevex_accent)
					.withIdentifier(11)
					.withCheckable(true),
				new SecondaryDrawerItem()
					.withName("Kontakt")
					.withIcon(R.drawable.ic_kontakt_w)
					.withSelectedIcon(R.drawable.ic_kontakt_green)
					.withSelectedIconColorRes(R.color.prilevex_accent)
					.withIdentifier(12)
					.withCheckable(true),
				new SecondaryDrawerItem()
					.withName("Hilfe")
					.withIcon(R.drawable.ic_hilfe_w)
					.withSelectedIcon(R.drawable.ic_hilfe_green)
					.withSelectedIconColorRes(R.color.prilevex_accent)
					.withIdentifier(13)
					.withCheckable(true),
				new DividerDrawerItem()

			)
			.withOnDrawerItemClickListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
					// The click position is used directly as the page index, so the item order
					// here must match the adapter's getItem order.
					mViewPager.setCurrentItem(position, false);
				}
			})
			.build();
	}

	/*[ ACTION BAR METHODS ]===================================================*/

	private void updateTitle() {
		// Finds the current tab's back stack entries by name prefix; if any exist, the icon
		// becomes an arrow and the title is taken from the topmost one, otherwise a hamburger icon
		// and the tab's page title are shown.
		ActionBar actionbar = getSupportActionBar();
		FragmentManager manager = getSupportFragmentManager();
		String name;
		String title;
		int tabPos = mViewPager.getCurrentItem();
		int fCount = manager.getBackStackEntryCount();
		title = getActionBarTitle(tabPos);

		boolean state = false;
		if (manager != null) {
			name = "" + App.TAB_ID + tabPos;
			int count = 0;
			int pos = 0;
			for (int i = 0; i < fCount; i++) {
				if (manager.getBackStackEntryAt(i).getName().startsWith(name)) {
					count++;
					// Ends as the index of the last, topmost matching entry.
					pos = i;
				}
			}
			if (count > 0) {
				state = true;
			}

			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeAsUpIndicator(state ? R.drawable.ic_arrow_w : R.drawable.ic_hamburgermenu_w);
			actionbar.setTitle(getActionBarTitle(tabPos));

			// Captured now, so the listener below acts on the state of this update; each later
			// update installs a fresh listener.
			final boolean hasTabEntries = state;
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no entries for this tab the icon opens the drawer; otherwise it pops
					// the tab's entries as onBackPressed does.
					if (!hasTabEntries && mDrawerResult != null) {
						mDrawerResult.openDrawer();
					} else {
						FragmentManager fm = getSupportFragmentManager();
						String name = "" + App.TAB_ID + mViewPager.getCurrentItem();
						int fCount = fm.getBackStackEntryCount();
						int count = -1;
						int pos = 0;
						for (int i = 0; i < fCount; i++) {
							if (fm.getBackStackEntryAt(i).getName().startsWith(name)) {
								count++;
								pos = i;
							}
						}
						if (count != -1) {
							fm.popBackStackImmediate(pos, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							checkActionBar();
						}
					}
				}
			});

			if (state) {
				title = manager.getBackStackEntryAt(pos).getName();
				// Drops the first five characters, so App.TAB_ID plus the tab index must be
				// exactly five characters long for the rest of the name to be the visible title.
				title = title.substring(5, title.length());
			}
		}
		actionbar.setTitle(title);
	}

	private String getActionBarTitle(int tabPos) {
		switch (tabPos) {
			default:
				// Every tab uses the adapter's page title; there are no special cases.
				return String.valueOf(pageAdapter.getPageTitle(tabPos));
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		String name = "" + App.TAB_ID + mViewPager.getCurrentItem();
		int fCount = fm.getBackStackEntryCount();
		int count = -1;
		int pos = 0;
		// count starts at -1 so that it stays -1 only when no entry matches; for names TAB0a,
		// TAB1b, TAB0c on tab 0 it ends at 1 with pos 2.
		for (int i = 0; i < fCount; i++) {
			if (fm.getBackStackEntryAt(i).getName().startsWith(name)) {
				count++;
				pos = i;
			}
		}

		if (count == -1) {
			// Finishes when the current tab has no entries, even if other tabs still hold some.
			finish();
		} else {
			// Hands the index of the last matching entry to popBackStackImmediate with the
			// inclusive flag, then rechecks the toolbar.
			fm.popBackStackImmediate(pos, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			checkActionBar();
		}
	}

	public void checkActionBar() {
		int position = mViewPager.getCurrentItem();
		// Tab 0 with no studies hides the toolbar and returns without invalidating the menu; tab 0
		// with studies leaves toolbar visibility alone; other tabs always show it.
		menuItemAddVisibility = position == 0;

		if (menuItemAddVisibility) {
			if (studyCount == 0) {
				hideToolbar();
				return;
			}
		} else {
			showToolbar();
		}

		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateTitle();
		checkIntent(getIntent());
		// Removing the extra after handling it stops the same link from opening again on the next
		// resume.
		getIntent().removeExtra("url");
	}

	private void checkIntent(Intent intent) {
		if (intent.hasExtra("url")) {
			String url = intent.getStringExtra("url");
			// Opens the link with ACTION_VIEW; onNewIntent routes new intents through here too.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				FragmentManager fm = getSupportFragmentManager();
				String name = "" + App.TAB_ID + mViewPager.getCurrentItem();
				int fCount = fm.getBackStackEntryCount();
				int count = -1;
				int pos = 0;
				for (int i = 0; i < fCount; i++) {
					if (fm.getBackStackEntryAt(i).getName().startsWith(name)) {
						count++;
						pos = i;
					}
				}
				// Home consumes the event even when nothing was popped; opening the drawer is left
				// to the navigation listener set in updateTitle.
				if (count != -1) {
					fm.popBackStackImmediate(pos, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					checkActionBar();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*[ DIALOGS ]=============================================================*/

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each handled id replaces the value from super with its own dialog.
		Dialog dialog = super.onCreateDialog(id);

		switch (id) {
			case DIALOG_SPLASH:
				View view = getLayoutInflater().inflate(R.layout.dialog_splash, null);
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning the detector's result lets it keep receiving the gesture after
						// the down event.
						return gestureDetector.onTouchEvent(event);
					}
				});
				dialog = new Dialog(this, R.style.SplashScreen);
				mSplashDialog = dialog;
				dialog.setContentView(view);

				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						// After DIALOG_SPLASH_TIME ms the splash closes whether or not a tap
						// already closed it, the splash view fades out if still visible, and the
						// toolbar state is rechecked.
						mSplashDialog.dismiss();
						if (mSplashScreen.getVisibility() == View.VISIBLE) {
							Animation animation = AnimationUtils.loadAnimation(DashboardActivity.this, R.anim.abc_fade_out);
							mSplashScreen.setAnimation(animation);
							mSplashScreen.setVisibility(View.GONE);
						}
						checkActionBar();
					}
				}, DIALOG_SPLASH_TIME);
				break;

			case DIALOG_DELETE:
				dialog = new AlertDialogWrapper.Builder(this).setMessage(R.string.dialog_remove_message)
					.setTitle(R.string.menu_delete)
					.setPositiveButton(android.R.string.yes, new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The delete runs in the background while clearTask runs at once,
							// without waiting for it.
							new DeleteStudyTask().execute();
							clearTask();
						}

					})
					.setNegativeButton(android.R.string.no, new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
				break;

			case DIALOG_EDIT:
				View view2 = View.inflate(getApplicationContext(), R.layout.dialog_edit, null);
				// editText is the rename dialog's field, which onPrepareDialog fills with the name.
				editText = (EditText) view2.findViewById(R.id.editText1);
				dialog = new AlertDialogWrapper.Builder(this).setTitle(R.string.menu_edit)
					.setView(view2)
					.setPositiveButton(android.R.string.yes, new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String newName = editText.getText().toString();
							// Update Modality
							ContentValues values = new ContentValues();
							values.put("modality", newName);
							// Renames the study row, then every image row whose Study__id is the
							// same study, so titles follow the new name.
							getContentResolver().update(StudyContentProvider.CONTENT_URI, values, "_id=" + idStudy, null);
							// Update Image Title
							ContentValues values2 = new ContentValues();
							values2.put("title", newName);
							getContentResolver().update(ImageContentProvider.CONTENT_URI, values2, "Study__id=" + idStudy, null);

							Intent data = new Intent();
							data.putExtra("modality", newName);
							// Returns the new name to whoever started this activity for a result.
							setResult(Activity.RESULT_OK, data);

							clearTask();
						}
					})
					.setNegativeButton(android.R.string.no, new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
				break;

			case DIALOG_NOTE:
				View viewNote = View.inflate(getApplicationContext(), R.layout.activity_note, null);
				final EditText noteText = (EditText) viewNote.findViewById(R.id.editText1);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_note_title)
					.setView(viewNote)
					.setPositiveButton(android.R.string.yes, new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ContentValues values = new ContentValues();
							values.put("note", noteText.getText().toString());
							// Writes the note text into the study row of idStudy.
							getContentResolver().update(StudyContentProvider.CONTENT_URI, values, "_id=" + idStudy, null);
						}
					})
					.setNegativeButton(android.R.string.no, new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
				break;
		}

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public void clearTask() {
		FragmentManager fm = getSupportFragmentManager();
		// Passes 0 with the inclusive flag, then rechecks the toolbar because the back stack
		// changed.
		fm.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		checkActionBar();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DIALOG_EDIT:
				// Managed dialogs are built once and reused, so the field is refilled with the
				// current modality before every showing.
				editText.setText(modality);
				break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/*[ TOOLBAR ]==============================================================*/

	private void showToolbar() {
		// Animates only on an actual change, so repeated calls do not replay the slide.
		if (mToolbarContainer.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_top);
			mToolbarContainer.setAnimation(animation);
			mToolbarContainer.setVisibility(View.VISIBLE);
		}
	}

	private void hideToolbar() {
		if (mToolbarContainer.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_top);
			mToolbarContainer.setAnimation(animation);
			mToolbarContainer.setVisibility(View.GONE);
		}
	}

	/*[ LOADER ]===============================================================*/
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection returns all columns of the grouped study query, sorted by modality.
		String[] STUDY_COLUMNS = null;
		CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), StudyContentProvider.CONTENT_URI_GROUP, STUDY_COLUMNS, null, null,
			"modality ASC");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Menu update
		studyCount = data.getCount();
		if (studyCount > 0) {
			getSupportActionBar().show();
			menuItemAddVisibility = mViewPager != null ? mViewPager.getCurrentItem() == 0 : false;
			supportInvalidateOptionsMenu();

			showToolbar();
		} else if (mViewPager != null && mViewPager.getCurrentItem() == 0) {
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		checkIntent(intent);
	}

	class DeleteStudyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Fields are read when the task runs, so later changes to md5, idStudy or idImport
			// affect a task not yet started.
			String p = App.pathImages + "/" + md5;
			String[] selectionArgs = new String[]{String.valueOf(idStudy)};
			getContentResolver().delete(StudyContentProvider.CONTENT_URI, "_id=?", selectionArgs);
			// Removes the files directly inside the folder; the folder itself and any subfolders
			// stay, and each failure is ignored.
			deleteFiles(p);
			ParsePush.unsubscribeInBackground("newsletter" + idImport);
			return null;
		}

		public void deleteFiles(String path) {
			File fileList = new File(path);
			if (fileList != null) {
				File[] filenames = fileList.listFiles();
				// listFiles() returns null if the directory does not exist
				if (filenames != null) {
					for (File file : filenames) {
						try {
							file.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * One request code for both permissions; onRequestPermissionsResult only reads the first
	 * result.
	 */
	private static final int PERMISSIONS_REQUEST = 1;

	public void checkPermissions() {
		// Storage is checked first; if it needed a request, camera is not checked until the result
		// returns. The scanner starts only when neither check issued a request.
		boolean isPermissionRequested = checkExternalStoragePermission();

		if (!isPermissionRequested && !checkCameraPermission())
			startScanner();
	}

	boolean checkExternalStoragePermission() {
		return checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
	}

	boolean checkCameraPermission() {
		return checkPermission("android.permission.CAMERA");
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.M)
	boolean checkPermission(String permission) {
		// Returns true when a request was made, false when the permission is already granted.
		int hasPermission = ContextCompat.checkSelfPermission(this, permission);

		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{permission}, PERMISSIONS_REQUEST);
			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// A grant re-enters checkPermissions: with none granted, storage is asked,
					// then camera, and the second grant reaches startScanner. A denial stops the
					// chain.
					checkPermissions();
				}
				return;
			}
		}
	}

	private void startScanner() {
		// Both permissions are checked again before the camera activity is started.
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED)
			FeatureManager.startActivityOnCameraDevice(this);
	}

	public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		String[] titles = null;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);

			// The string array sets both the page count and every tab title.
			titles = getResources().getStringArray(R.array.tasks);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			// Positions outside 0 to 3 give null, so the tasks array must not hold more than four
			// entries.
			switch (position) {
				case 0:
					fragment = new StudyModalitiesListFragment();
					break;
				case 1:
					fragment = new FavoriteGridFragment();
					break;
				case 2:
					fragment = new ContactFragment();
					break;
				case 3:
					fragment = new HelpFragment();
					break;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
			return POSITION_NONE;
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		// a single tap dismisses the splash screen
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Tapping the splash closes it at once and shows the toolbar; the delayed runnable
			// still runs later.
			mSplashDialog.dismiss();
			showToolbar();
			return true;
		}
	}
}
