/*
 * Tests GalleryActivity paging through a study and through a set of favourites. It covers page
 * titles, wrap-around with the arrow buttons, marking a favourite, sharing, opening the editor and
 * toggling the controls, plus the dashboard's favourites tab that opens the gallery. setUp imports
 * one study and keeps its id and one image path. open builds a gallery from an intent and tap
 * clicks a button, each followed by an idle before any check. showsDisc renders the page shown
 * into a bitmap to see that its picture was actually drawn.
 */
package de.prilevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import de.prilevex.activity.AddActivity;
import de.prilevex.activity.DashboardActivity;
import de.prilevex.activity.EditActivity;
import de.prilevex.activity.GalleryActivity;
import de.prilevex.activity.adapter.GalleryAdapter;
import de.prilevex.database.ImageContentProvider;
import de.prilevex.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GalleryTest {

    Application app;
    long idStudy;
    String image;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        TestUi.importStudy(app, "DEMO4MRT01");
        // No sort order is given, so image is whichever row comes first; the tests need only the
        // study id and some image path.
        Cursor c = app.getContentResolver().query(ImageContentProvider.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        idStudy = c.getLong(c.getColumnIndex("Study__id"));
        image = c.getString(c.getColumnIndex("image"));
        c.close();
    }

    GalleryActivity open(Intent intent) throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        Host.idle(300);
        return gallery;
    }

    void tap(GalleryActivity gallery, int button) throws Exception {
        gallery.findViewById(button).performClick();
        Host.idle(100);
    }

    /** Whether the page shown draws the light disc of its picture. */
    static boolean showsDisc() {
        // The pager comes from GalleryActivity's static getter, and the page view from the adapter
        // at the current item.
        ViewPager pager = GalleryActivity.getPager();
        View page = ((GalleryAdapter) pager.getAdapter()).getView(pager.getCurrentItem());
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        for (int pixel : pixels) {
            // A new ARGB_8888 bitmap starts fully transparent with red 0, so only drawn content
            // can pass the 160 test; the scan returns at the first such pixel.
            if (Color.red(pixel) > 160) {
                return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPagesWrapsSlidesMarksFavouritesSharesAndEdits() throws Exception {
        // Robolectric's native graphics set up their JNI class cache at first use, which the
        // gallery's parallel loads must not do at once
        BitmapFactory.decodeFile(image);
        Intent study = new Intent(app, GalleryActivity.class).putExtra(GalleryActivity.INTENT_EXTRA_STUDY_ID, idStudy);
        // left before its first load has finished
        Robolectric.buildActivity(GalleryActivity.class, study).create().start().resume().pause().stop().destroy();
        // The second gallery is built for the same study after the first was torn down.
        GalleryActivity gallery = open(study);
        assertEquals("Bild 1 von 3", gallery.getSupportActionBar().getTitle());
        assertTrue(showsDisc());
        // button1 goes back and wraps from page 1 to page 3; button3 goes forward and wraps from
        // page 3 to page 1.
        tap(gallery, R.id.button1);
        assertEquals("Bild 3 von 3", gallery.getSupportActionBar().getTitle());
        assertTrue(showsDisc());
        tap(gallery, R.id.button3);
        assertEquals("Bild 1 von 3", gallery.getSupportActionBar().getTitle());

        // After button2 the title moves on to page 3 within the idle. After a second tap and a
        // longer idle it still reads page 3.
        tap(gallery, R.id.button2);
        Host.idle(250);
        assertEquals("Bild 3 von 3", gallery.getSupportActionBar().getTitle());
        tap(gallery, R.id.button2);
        Host.idle(500);
        assertEquals("Bild 3 von 3", gallery.getSupportActionBar().getTitle());

        // The favourite is the page shown, ima002.
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite));
        Host.idle(300);
        Cursor favourite = app.getContentResolver().query(ImageContentProvider.CONTENT_URI, null, "isFavorite!=0", null, null);
        assertTrue(favourite.moveToFirst());
        assertTrue(favourite.getString(favourite.getColumnIndex("image")).endsWith("/ima002.jpg"));
        favourite.close();

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // The started intent is a chooser, and the share intent with the image stream sits inside
        // it under EXTRA_INTENT.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith(AddActivity.md5("DEMO4MRT01") + "/ima002.jpg"));
        // The effect item opens EditActivity with the image path, the study's modality as title
        // and the study id.
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_effect));
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra(EditActivity.INTENT_EXTRA_IMAGE_URL).endsWith("/ima002.jpg"));
        assertEquals("MRT Knie", edit.getStringExtra(EditActivity.INTENT_EXTRA_IMAGE_TITLE));
        assertEquals(idStudy, edit.getLongExtra(EditActivity.INTENT_EXTRA_STUDY_ID, -1));

        // The handlers are called with null, so they must not read the event. A long press toasts
        // the title, and each single tap toggles the action bar and relativeLayout1.
        gallery.onLongPress(null);
        assertEquals("MRT Knie", ShadowToast.getTextOfLatestToast());
        gallery.onSingleTapConfirmed(null);
        assertFalse(gallery.getSupportActionBar().isShowing());
        assertEquals(View.GONE, gallery.findViewById(R.id.relativeLayout1).getVisibility());
        gallery.onSingleTapConfirmed(null);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.relativeLayout1).getVisibility());
    }

    @Test
    public void favouritesTabShowsTheFavouritesAndOpensTheirGallery() throws Exception {
        // The dashboard is built with no intent; the favourites tab is pager index 1.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.idle(2500);
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(1);
        Host.idle(100);
        GridView grid = (GridView) dashboard.findViewById(R.id.gridView1);
        // Before any favourite exists, the grid is empty and the empty view beside it is shown.
        assertEquals(0, grid.getCount());
        assertTrue(((View) grid.getParent()).findViewById(android.R.id.empty).isShown());

        android.content.ContentValues values = new android.content.ContentValues();
        // isFavorite holds a number used for ordering: 1000 for ima001 and 2000 for ima002. After
        // the idle the grid shows both rows without being rebuilt.
        values.put("isFavorite", 1000L);
        app.getContentResolver().update(ImageContentProvider.CONTENT_URI, values, "image LIKE '%ima001.jpg'", null);
        values.put("isFavorite", 2000L);
        app.getContentResolver().update(ImageContentProvider.CONTENT_URI, values, "image LIKE '%ima002.jpg'", null);
        Host.idle(300);
        assertEquals(2, grid.getCount());

        // Clicking position 1 starts an intent carrying INTENT_EXTRA_FAVORITES, and the gallery
        // opens on page 2 of 2.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getItemIdAtPosition(1));
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertTrue(intent.hasExtra(GalleryActivity.INTENT_EXTRA_FAVORITES));
        GalleryActivity gallery = open(intent);
        assertEquals("Bild 2 von 2", gallery.getSupportActionBar().getTitle());
        gallery.onLongPress(null);
        assertEquals("MRT Knie", ShadowToast.getTextOfLatestToast());
        // Ordered by isFavorite descending, 2000 comes before 1000, so ima001 is second, matching
        // the position that was clicked.
        Cursor c = app.getContentResolver().query(ImageContentProvider.CONTENT_URI, null, "isFavorite!=0", null, "isFavorite DESC");
        c.moveToPosition(1);
        assertTrue(c.getString(c.getColumnIndex("image")).endsWith("/ima001.jpg"));
        c.close();
    }
}
