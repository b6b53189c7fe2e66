/*
 * Shows images from the image content provider in a pager, either all favorites or the images of
 * one study, with a slideshow, prev/next buttons and a favorite toggle. onCreate starts the
 * loader; onLoadFinished builds a GalleryAdapter on the cursor, jumps to the requested page and
 * copies each row's isFavorite value into the favorites map, keyed by cursor position. Pager
 * position and cursor row index are treated as the same number throughout, so the menu actions,
 * long press and FavoriteUpdate move the shared cursor to the current item before reading it. The
 * action-bar favorite icon is derived from the map through updateActionFavorite and applied in
 * onPrepareOptionsMenu.
 */
package de.prilevex.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import de.prilevex.R;
import de.prilevex.activity.adapter.GalleryAdapter;
import de.prilevex.database.ImageContentProvider;
import de.prilevex.helper.Environment;
import de.prilevex.helper.IntentHelper;
import de.prilevex.ui.imagezoom.ImageViewTouchCallback;

import java.util.HashMap;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, ImageViewTouchCallback {
    public static final String INTENT_EXTRA_POSITION = "INTENT_EXTRA_POSITION";
    public static final String INTENT_EXTRA_STUDY_ID = "INTENT_EXTRA_STUDY_ID";
    public static final String INTENT_EXTRA_FAVORITES = "INTENT_EXTRA_FAVORITES";
    public static final String INTENT_EXTRA_PATH = "INTENT_EXTRA_PATH";
    /**
     * Static so getPager can hand out the pager. It refers to the pager of the most recently
     * created gallery.
     */
    private static ViewPager viewPager;
    private boolean mFullScreen;
    private GalleryAdapter adapter;
    /**
     * Shared by the menu actions, onLongPress and FavoriteUpdate's background thread; each of them
     * moves it to a row before reading.
     */
    Cursor cursor;
    /**
     * Keys are cursor positions; a value of 0 means not a favorite, any other value is the stored
     * isFavorite value.
     */
    Map<Integer, Long> favorites = new HashMap<Integer, Long>(); // Lokales Verwalten der aktuellen Favoriten
    private static final int INTERVAL = 200; // Millisekunden pro Bild in der Diashow
    /**
     * Created while the activity is constructed on the main thread, so its posted tasks run on the
     * UI thread.
     */
    private Handler m_handler = new Handler();
    /**
     * Starts from the intent extra, follows onPageSelected, and is applied again after every load.
     */
    int currentPosition = 0;

    /**
     * Advances one page and wraps: with 5 images, page 4 gives newPos 5, which is not below size,
     * so the pager goes to 0.
     */
    private Runnable m_handlerTask = new Runnable() {
        @Override
        public void run() {
            final int size = adapter.getCount();
            final int newPos = viewPager.getCurrentItem() + 1;
            GalleryActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    viewPager.setCurrentItem(newPos < size ? newPos : 0, false);
                }
            });
            // Reposting itself keeps the slideshow going every INTERVAL ms; only removeCallbacks
            // in stopRepeatingTask ends the loop.
            m_handler.postDelayed(m_handlerTask, INTERVAL);
        }
    };

    boolean isSlideShowRunning = false;
    /**
     * Drawable put on the favorite menu item in onPrepareOptionsMenu; updateActionFavorite sets
     * it.
     */
    int icon = R.drawable.btn_favorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; the overlay lets the action bar
        // float over the images.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // The starting page is only applied in onLoadFinished, once the adapter exists.
        currentPosition = getIntent().getIntExtra(INTENT_EXTRA_POSITION, 0);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_w);

        setContentView(R.layout.activity_gallery);

        ButterKnife.inject(this);
        // Set before the first load, because onPause uses it even when no load has finished.
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        getSupportLoaderManager().initLoader(0, null, GalleryActivity.this);

    }

    /**
     * Returns null until a GalleryActivity has run onCreate.
     */
    public static final ViewPager getPager() {
        return viewPager;
    }

    /**
     * Uses the action bar's visibility to decide the direction: hides bar, spacers and the control
     * group with a fade, or shows them all again.
     */
    void toggleUiInteraction() {
        ActionBar bar = getSupportActionBar();
        View viewGroup = findViewById(R.id.relativeLayout1);
        View spacer1 = findViewById(R.id.spacer1);
        View spacer2 = findViewById(R.id.spacer2);

        if (bar.isShowing()) {
            bar.hide();
            spacer1.setVisibility(View.GONE);
            spacer2.setVisibility(View.GONE);
            if (viewGroup != null && viewGroup.getVisibility() == View.VISIBLE) {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                viewGroup.startAnimation(fadeOutAnimation);
                viewGroup.setVisibility(View.GONE);
            }
        } else {
            bar.show();
            spacer1.setVisibility(View.VISIBLE);
            spacer2.setVisibility(View.VISIBLE);
            if (viewGroup.getVisibility() == View.GONE) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                viewGroup.startAnimation(fadeInAnimation);
                viewGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initAdapter() {
        // A new adapter is built on each load's cursor; the pager is looked up again and given the
        // adapter.
        adapter = new GalleryAdapter(this, cursor, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // setOnPageChangeListener replaces any listener set by an earlier load.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Keeping currentPosition current lets a reload in onLoadFinished return to the
                // same page.
                currentPosition = pos;
                updatePageIndicator();
                updateActionFavorite();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Swiping only hides the controls; showing them again needs a tap.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Beim Wischen die Bedienelemente ausblenden
                        ActionBar bar = getSupportActionBar();
                        View viewGroup = findViewById(R.id.relativeLayout1);
                        View spacer1 = findViewById(R.id.spacer1);
                        View spacer2 = findViewById(R.id.spacer2);

                        if (bar.isShowing()) {
                            bar.hide();
                            spacer1.setVisibility(View.GONE);
                            spacer2.setVisibility(View.GONE);
                            if (viewGroup != null && viewGroup.getVisibility() == View.VISIBLE) {
                                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                                viewGroup.startAnimation(fadeOutAnimation);
                                viewGroup.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        });
        // Sets the title for the first shown page; later changes come through onPageSelected.
        updatePageIndicator();
    }

    private void updatePageIndicator() {
        // The format gets a 1-based index and the total, e.g. the third of 12 images gives 3 and
        // 12.
        String title = getString(R.string.format_image_position, viewPager.getCurrentItem() + 1, adapter.getCount());
        getSupportActionBar().setTitle(title);
    }

    void startRepeatingTask() {
        isSlideShowRunning = true;
        setKeepScreenOn(this, true);
        // run() is called directly so the first page change happens at once; later ones follow
        // through the handler.
        m_handlerTask.run();
        supportInvalidateOptionsMenu();

        // setSystemUiVisibility exists from API 11 on; the low-profile flag dims the system bars
        // during the show.
        if (Environment.isAtLeastHoneycomb()) {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    void stopRepeatingTask() {
        // Removing the pending post stops the Runnable before the flags and menu are reset.
        m_handler.removeCallbacks(m_handlerTask);
        isSlideShowRunning = false;
        setKeepScreenOn(this, false);
        supportInvalidateOptionsMenu();
        if (Environment.isAtLeastHoneycomb()) {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the show when the activity leaves the foreground and clears keep-screen-on; the
        // button icon is reset to play here because onClickButton2 does not run.
        stopRepeatingTask();
        ((ImageButton) findViewById(R.id.button2)).setImageResource(R.drawable.ic_dia_abspielen_w);
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the given activity's window.
     */
    public void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFullScreen) {
            toggleUiInteraction();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_favorite).setIcon(icon);

        return super.onPrepareOptionsMenu(menu);
    }

    @OnClick(R.id.button1)
    public void onClickButton1(View view) {
        // Previous with wrap: on page 0, newPos is -1, so the pager jumps to size - 1.
        final int size = adapter.getCount();
        final int newPos = viewPager.getCurrentItem() - 1;
        viewPager.setCurrentItem(newPos < 0 ? size - 1 : newPos, false);
    }

    @OnClick(R.id.button2)
    public void onClickButton2(View view) {

        if (isSlideShowRunning) {
            stopRepeatingTask();
        } else {
            startRepeatingTask();
        }
        ImageButton btn = (ImageButton) view;
        // The icon shows the state after the toggle: pause while the show runs, play otherwise.
        btn.setImageResource(isSlideShowRunning ? R.drawable.ic_dia_pause_w : R.drawable.ic_dia_abspielen_w);
    }

    @OnClick(R.id.button3)
    public void onClickButton3(View view) {
        final int size = adapter.getCount();
        final int newPos = viewPager.getCurrentItem() + 1;
        // Next with wrap: with 5 images, page 4 gives newPos 5 >= size, so the pager jumps to 0.
        viewPager.setCurrentItem(newPos >= size ? 0 : newPos, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.menu_favorite:
                int pos = viewPager.getCurrentItem();
                // A new favorite stores the current time, and the favorites query sorts by
                // isFavorite DESC, which lists newer favorites first; clearing stores 0.
                long newValue = favorites.get(pos) == 0 ? System.currentTimeMillis() : 0;
                favorites.put(pos, newValue);
                // Update Datenbank
                new FavoriteUpdate().execute((long) pos, newValue);
                // Icon ändern
                updateActionFavorite();
                handled = true;
                break;
            case R.id.menu_effect:
                if (!isSlideShowRunning) {
                    Intent intent = IntentHelper.getIntent(getApplicationContext(), EditActivity.class);
                    // The current page number is used as cursor row index; the action is skipped
                    // while the slideshow runs.
                    cursor.moveToPosition(viewPager.getCurrentItem());
                    String image = cursor.getString(cursor.getColumnIndex("image"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    intent.putExtra(EditActivity.INTENT_EXTRA_IMAGE_URL, image);
                    intent.putExtra(EditActivity.INTENT_EXTRA_IMAGE_TITLE, title);
                    // The study id of the row is passed on under this activity's key, read from
                    // column "Study__id".
                    intent.putExtra(INTENT_EXTRA_STUDY_ID, cursor.getLong(cursor.getColumnIndex("Study__id")));
                    startActivity(intent);
                }
                handled = true;
                break;
            case R.id.menu_share:
                if (!isSlideShowRunning) {
                    cursor.moveToPosition(viewPager.getCurrentItem());
                    String uri = "file://" + cursor.getString(cursor.getColumnIndex("image"));
                    ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(this);
                    intentBuilder.setType("image/*");
                    intentBuilder.setStream(Uri.parse(uri));
                    startActivity(intentBuilder.createChooserIntent());
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gallery, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Entweder alle Favoriten oder die Bilder einer Studie laden
        String projection[] = null;
        String selection = null;
        String sortorder = null;
        // Favorites mode depends only on whether the extra is present, not on its value.
        if (getIntent().hasExtra(INTENT_EXTRA_FAVORITES)) {
            selection = "isFavorite!=0";
            sortorder = "isFavorite DESC";
        } else {
            // Without a study id the selection becomes "Study__id=-1".
            selection = "Study__id=" + getIntent().getLongExtra(INTENT_EXTRA_STUDY_ID, -1);
        }
        CursorLoader cursorLoader = new CursorLoader(this, ImageContentProvider.CONTENT_URI, projection, selection, null, sortorder);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        initAdapter();
        // Applied after the adapter is set; false jumps without animation.
        viewPager.setCurrentItem(currentPosition, false);
        // pos counts rows from 0, matching pager positions; entries for rows 0 to count-1 are
        // overwritten on each load.
        int pos = 0;
        boolean hasItem = cursor.moveToFirst();
        while (hasItem) {
            int res = cursor.getInt(cursor.getColumnIndex("isFavorite"));
            favorites.put(pos++, (long) res);
            hasItem = cursor.moveToNext();
        }
        updateActionFavorite();
    }

    private void updateActionFavorite() {
        int pos = viewPager.getCurrentItem();
        // Positions without a map entry fall back to the plain icon.
        if (pos < favorites.size()) {
            icon = favorites.get(pos)==0 ? R.drawable.ic_favoriten_tb_w : R.drawable.ic_favoriten_tb_green;
        } else {
            icon = R.drawable.ic_favoriten_tb_w;
        }
        // During the slideshow the menu is not redrawn on each page; stopRepeatingTask redraws it
        // and shows the icon then.
        if(!isSlideShowRunning) {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cursor = null;
    }

    /**
     * Writes one favorite change off the UI thread: moves the shared cursor to the row, reads its
     * _id, updates isFavorite for that id and notifies observers of the provider URI.
     */
    class FavoriteUpdate extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... params) {
            long position = params[0];
            long newValue = params[1];
            // A missing or empty cursor has no row to update, so nothing is written.
            if (cursor == null || cursor.getCount() < 1) {
                // DO NOTHING
            } else {
                cursor.moveToPosition((int) position);
                ContentValues values = new ContentValues();
                values.put("isFavorite", newValue);
                long idImage = cursor.getLong(cursor.getColumnIndex("_id"));
                getContentResolver().update(ImageContentProvider.CONTENT_URI, values, "_id=" + idImage, null);
                getContentResolver().notifyChange(ImageContentProvider.CONTENT_URI, null);
            }
            return null;
        }
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        toggleUiInteraction();
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press shows the current image's title as a short toast.
        cursor.moveToPosition(viewPager.getCurrentItem());
        String message = cursor.getString(cursor.getColumnIndex("title"));
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
