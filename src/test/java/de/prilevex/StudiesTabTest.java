/*
 * Robolectric tests of the dashboard's studies tab: the list of modalities, each modality's
 * studies, the long-press menu (delete, rename, note, referrer) and the empty state. Studies are
 * imported through TestUi.importStudy, usually before openDashboard() builds the dashboard. page()
 * finds the list fragment currently in front, and row(), click() and longPress() all act on that
 * list. The helpers therefore follow each navigation without keeping fragment references. count()
 * checks the rows left in each content provider after a delete.
 */
package de.prilevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.prilevex.activity.AddActivity;
import de.prilevex.activity.DashboardActivity;
import de.prilevex.activity.DoctorActivity;
import de.prilevex.activity.GalleryActivity;
import de.prilevex.activity.fragments.StudyModalitiesListFragment;
import de.prilevex.database.DoctorContentProvider;
import de.prilevex.database.ImageContentProvider;
import de.prilevex.database.PracticeContentProvider;
import de.prilevex.database.StudyContentProvider;
import de.prilevex.stub.Host;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StudiesTabTest {

    Application app;
    DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
    }

    void openDashboard() throws Exception {
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.idle(2500);
    }

    ListView page() {
        StudyModalitiesListFragment top = null;
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            // The first list fragment found is kept unless a later one has arguments, so the last
            // fragment with arguments wins. For example, [modalities without arguments, studies
            // with arguments] gives the studies list, and a single fragment without arguments
            // gives that one.
            if (f instanceof StudyModalitiesListFragment && (top == null || f.getArguments() != null)) {
                top = (StudyModalitiesListFragment) f;
            }
        }
        return top.getListView();
    }

    String row(int position) {
        ListView list = page();
        // The row is built fresh from the adapter, so its text can be read whether or not the list
        // has laid it out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
    }

    void click(int position) throws Exception {
        ListView list = page();
        // The click goes through the list's item-click path with a freshly built row view. The
        // pause lets the resulting navigation or intent happen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        Host.idle(200);
    }

    void longPress(int position) {
        ListView list = page();
        // The listener is called directly with a null view, so it has to work from the position
        // and id alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
    }

    int count(Uri uri) {
        // Counts every row of the provider, with no filter.
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void modalitiesLeadToTheirStudiesAndGallery() throws Exception {
        TestUi.importStudy(app, "DEMO4MRT01");
        TestUi.importStudy(app, "DEMO7CT002");
        openDashboard();
        // Two imported studies give two modality rows, with CT Kopf sorted first.
        assertEquals(2, page().getCount());
        assertEquals("CT Kopf", row(0));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.toolbar_container).getVisibility());

        click(1);
        assertEquals("MRT Knie", dashboard.getSupportActionBar().getTitle());
        assertEquals(1, page().getCount());
        // Inside a modality, each study's row shows its date.
        assertEquals("03.11.2026", row(0));
        click(0);
        Intent gallery = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is opened for the clicked study's row id.
        assertEquals(page().getItemIdAtPosition(0), gallery.getLongExtra(GalleryActivity.INTENT_EXTRA_STUDY_ID, -1));

        // Back leaves the studies list for the modality list and restores its title.
        dashboard.onBackPressed();
        Host.idle(100);
        assertEquals("Untersuchungen", dashboard.getSupportActionBar().getTitle());
        assertEquals(2, page().getCount());
    }

    @Test
    public void renameNoteAndDeleteActOnTheLongPressedStudy() throws Exception {
        TestUi.importStudy(app, "DEMO4MRT01");
        TestUi.importStudy(app, "DEMO7CT002");
        openDashboard();
        click(1);
        longPress(0);
        // The second menu entry is rename, and its field starts with the study's current name.
        TestUi.pick(1);
        EditText name = (EditText) TestUi.dialog().findViewById(R.id.editText1);
        assertEquals("MRT Knie", name.getText().toString());
        name.setText("CT Kopf");
        TestUi.confirm();
        Host.idle(300);
        // Renaming MRT Knie to CT Kopf leaves both studies under one modality row. The five images
        // titled CT Kopf are those of both studies together.
        assertEquals(1, page().getCount());
        assertEquals("CT Kopf", row(0));
        Cursor images = app.getContentResolver().query(ImageContentProvider.CONTENT_URI, null, "title='CT Kopf'", null, null);
        assertEquals(5, images.getCount());
        images.close();

        // newest first by date, where the text of the dates sorts the other way
        click(0);
        // 03.11 comes above 12.10 even though "03" sorts before "12" as text, so the order comes
        // from the dates themselves.
        assertTrue(row(0).startsWith("03.11.2026"));
        assertTrue(row(1).startsWith("12.10.2026"));
        longPress(1);
        // The third menu entry adds a note, which then follows the name on a new line of the row.
        TestUi.pick(2);
        ((EditText) TestUi.dialog().findViewById(R.id.editText1)).setText("Kontrolle in 6 Monaten");
        TestUi.confirm();
        Host.idle(300);
        assertTrue(row(1).endsWith("\nKontrolle in 6 Monaten"));

        // a rename after a note stores the name typed in the rename dialog and keeps the note
        longPress(1);
        TestUi.pick(1);
        ((EditText) TestUi.dialog().findViewById(R.id.editText1)).setText("CT Nachsorge");
        TestUi.confirm();
        Host.idle(300);
        // The renamed study moves to its own modality row. Only its two images take the new title.
        assertEquals("CT Nachsorge", row(1));
        click(1);
        assertTrue(row(0).endsWith("\nKontrolle in 6 Monaten"));
        images = app.getContentResolver().query(ImageContentProvider.CONTENT_URI, null, "title='CT Nachsorge'", null, null);
        assertEquals(2, images.getCount());
        images.close();

        // Worked out before the delete, because the study's image folder is named after the md5 of
        // its code.
        String md5 = AddActivity.md5("DEMO7CT002");
        longPress(0);
        // The long press has just stored the pressed study's id in the dashboard, and that id is
        // checked afterwards.
        long deleted = dashboard.idStudy;
        // The first entry is delete, which needs confirming.
        TestUi.pick(0);
        TestUi.confirm();
        Host.idle(500);
        Cursor left = app.getContentResolver().query(StudyContentProvider.CONTENT_URI, null, "_id=" + deleted, null, null);
        assertEquals(0, left.getCount());
        left.close();
        // One study, practice and referrer remain, with three images.
        assertEquals(1, count(StudyContentProvider.CONTENT_URI));
        assertEquals(3, count(ImageContentProvider.CONTENT_URI));
        assertEquals(1, count(PracticeContentProvider.CONTENT_URI));
        assertEquals(1, count(DoctorContentProvider.CONTENT_URI));
        // The deleted study's image folder is removed as well.
        assertFalse(new File(App.pathImages + "/" + md5 + "/ima000.jpg").exists());
        // Deleting also drops the study's entry from the stored channel set.
        assertFalse(app.getSharedPreferences("parse", 0).getStringSet("channels", null).contains("newsletter235"));
    }

    @Test
    public void doctorPageShowsTheReferrerAndStartsItsIntents() throws Exception {
        TestUi.importStudy(app, "DEMO4MRT01");
        openDashboard();
        click(0);
        longPress(0);
        // The fourth entry opens the referrer's page, which is then built from that same intent.
        TestUi.pick(3);
        Intent doctor = shadowOf(dashboard).getNextStartedActivity();
        DoctorActivity activity = Robolectric.buildActivity(DoctorActivity.class, doctor).setup().get();
        Host.idle(200);
        assertEquals("Dr. med. Erika Beispiel", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Lindenallee 7\n12345 Musterstadt\nTel.: 0049111111111\nFax: 0049111111112",
                ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        // The four buttons give tel:, geo:, mail (plain text to the referrer's address) and web
        // intents, each checked as it starts.
        activity.findViewById(R.id.button1).performClick();
        assertEquals("tel:0049111111111", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.button2).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("geo:0.0,0.0?q=Lindenallee 7"));
        activity.findViewById(R.id.button3).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("praxis@beispiel.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("text/plain", mail.getType());
        activity.findViewById(R.id.button4).performClick();
        assertEquals("http://www.beispiel.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // a referrer that is gone leaves the page empty
        activity = Robolectric.buildActivity(DoctorActivity.class).setup().get();
        // Built without the intent, the page has no referrer to load and the address stays empty.
        Host.idle(200);
        assertEquals("", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void withoutStudiesTheTabOffersAddingAndTheAddItemIsOnlyOnTab0() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        openDashboard();
        // With no studies, the toolbar is hidden and the list's own add button is the way in.
        assertEquals(View.GONE, dashboard.findViewById(R.id.toolbar_container).getVisibility());
        // The add button sits beside the list in the list's parent, not in the toolbar.
        View add = ((View) page().getParent()).findViewById(R.id.button1);
        assertTrue(add.isShown());
        add.performClick();
        assertEquals(AddActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        TestUi.importStudy(app, "DEMO7CT002");
        // The import while the dashboard is open shows the toolbar again without rebuilding the
        // activity.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.toolbar_container).getVisibility());
        assertTrue(DashboardActivity.menuItemAddVisibility);
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(1);
        // The add item's visibility is a static flag: true while the first page is in front and
        // false once the pager moves to page 1.
        assertFalse(DashboardActivity.menuItemAddVisibility);
    }
}
