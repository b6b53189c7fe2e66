/*
 * Exercises the dashboard's contact and help tabs against the stub server. It covers the contact
 * modules loaded from the server, the calls, mails and links the buttons start, and the screens
 * pushed into the tab for locations, a practice, the map and the impressum. openTab builds a fresh
 * dashboard and switches tab. push clicks a button and returns the fragment now in the contact
 * tab's container, and started pops the last intent the dashboard started. One test stops the
 * server and restarts it in a finally block, so later tests still find it running.
 */
package de.prilevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.prilevex.activity.DashboardActivity;
import de.prilevex.activity.ImpressumActivity;
import de.prilevex.activity.fragments.HelpFragment;
import de.prilevex.activity.fragments.ImpressumFragment;
import de.prilevex.activity.fragments.MapFragment;
import de.prilevex.activity.fragments.PracticeFragment;
import de.prilevex.activity.fragments.PracticeListFragment;
import de.prilevex.stub.Host;
import de.prilevex.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactTabTest {

    Application app;
    DashboardActivity dashboard;
    View contact;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
    }

    /**
     * tab is a pager index: in these tests 2 is the contact tab and 3 the help tab.
     */
    void openTab(int tab) throws Exception {
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(tab);
        Host.idle(2500);
        // The tab's view id is the sum of two App constants; push uses the same id to look up the
        // fragment.
        contact = dashboard.findViewById(App.TAB_ID + App.TAB_CONTACT);
    }

    Fragment push(int button) throws Exception {
        dashboard.findViewById(button).performClick();
        Host.idle(1000);
        // Pushed screens replace the fragment under this one id, so the lookup gives the screen
        // shown last.
        return dashboard.getSupportFragmentManager().findFragmentById(App.TAB_ID + App.TAB_CONTACT);
    }

    Intent started() {
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void contactTabShowsTheModulesOfThePracticeAndItsContacts() throws Exception {
        openTab(2);
        // After loading, the content is visible and the progress view gone; the module buttons
        // show because the server supplied them.
        assertEquals(View.VISIBLE, contact.findViewById(android.R.id.content).getVisibility());
        assertEquals(View.GONE, contact.findViewById(android.R.id.progress).getVisibility());
        assertTrue(contact.findViewById(R.id.button).isShown());
        assertTrue(contact.findViewById(R.id.btnOpeningHours).isShown());
        assertTrue(contact.findViewById(R.id.btnWaitingTicker).isShown());
        contact.findViewById(R.id.tvPhoneNumber).performClick();
        assertEquals("tel:0049000000000", started().getDataString());
        contact.findViewById(R.id.btnMail).performClick();
        assertEquals("info@praxis.example", started().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        contact.findViewById(R.id.btnWebsite).performClick();
        assertEquals("http://www.praxis.example", started().getDataString());

        // This module button downloads a PDF and starts a viewer on it; the file behind the
        // intent's data path begins with the PDF header.
        contact.findViewById(R.id.button).performClick();
        Host.idle(1500);
        Intent pdf = started();
        assertEquals("application/pdf", pdf.getType());
        assertTrue(new String(Files.readAllBytes(new File(pdf.getData().getPath()).toPath())).startsWith("%PDF-1.4"));
    }

    @Test
    public void withoutServerTheFixedButtonsRemain() throws Exception {
        StubServer.stop();
        try {
            openTab(2);
            // Without the server a toast reports the failure, yet the content stays visible. The
            // loaded opening-hours button is gone, while the fixed locations button remains.
            assertEquals("Module konnten nicht geladen werden.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, contact.findViewById(android.R.id.content).getVisibility());
            assertEquals(View.GONE, contact.findViewById(R.id.btnOpeningHours).getVisibility());
            assertTrue(contact.findViewById(R.id.btnLocations).isShown());
        } finally {
            // The server is restarted even when an assertion fails, since StubServer is reached
            // through static calls shared by all tests.
            StubServer.start();
        }
    }

    @Test
    public void locationsLeadToThePracticePageAndMapAndImpressumOpenWithTitles() throws Exception {
        // Two imported studies give two practices, and so two rows in the locations list.
        TestUi.importStudy(app, "DEMO4MRT01");
        TestUi.importStudy(app, "DEMO7CT002");
        openTab(2);
        long threads = TestUi.volleyThreads();
        PracticeListFragment locations = (PracticeListFragment) push(R.id.btnLocations);
        assertEquals("Standorte", dashboard.getSupportActionBar().getTitle());
        ListView list = locations.getListView();
        assertEquals(2, list.getCount());
        // A row shows the practice name and the city on two lines.
        assertEquals("Radiologisches Zentrum Musterstadt\nMusterstadt",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        Host.idle(1500);
        // Clicking a row replaces the list with the practice page in the same container and sets
        // the title back to Kontakt.
        PracticeFragment practice = (PracticeFragment) dashboard.getSupportFragmentManager().findFragmentById(App.TAB_ID + App.TAB_CONTACT);
        View page = practice.getView();
        assertEquals("Kontakt", dashboard.getSupportActionBar().getTitle());
        assertEquals("Musterstraße 1\n12345 Musterstadt\nTel.: 0049000000000\nFax: 0049000000001",
                ((TextView) page.findViewById(R.id.textView2)).getText().toString());
        assertTrue(page.findViewById(R.id.button0).isShown());
        assertTrue(page.findViewById(R.id.button10).isShown());
        page.findViewById(R.id.button1).performClick();
        assertEquals("tel:0049000000000", started().getDataString());

        // Two back presses leave the practice page and then the locations list, which returns to
        // the contact tab's buttons.
        dashboard.onBackPressed();
        dashboard.onBackPressed();
        Host.idle(200);
        assertTrue(push(R.id.btnMap) instanceof MapFragment);
        assertEquals("Karte", dashboard.getSupportActionBar().getTitle());
        // A click on the map view starts a geo intent at 0.0,0.0 with the practice name as the
        // query.
        dashboard.getSupportFragmentManager().findFragmentById(App.TAB_ID + App.TAB_CONTACT).getView().performClick();
        assertTrue(started().getDataString().startsWith("geo:0.0,0.0?q=Radiologisches Zentrum Musterstadt"));
        dashboard.onBackPressed();
        assertTrue(push(R.id.btnImpressum) instanceof ImpressumFragment);
        assertEquals("MUSTERPRAXIS", dashboard.getSupportActionBar().getTitle());
        // the pages that came and went all used the app's one request queue
        assertEquals(threads, TestUi.volleyThreads());
    }

    @Test
    public void helpTabAndImpressumScreenShowTheirText() throws Exception {
        openTab(3);
        TextView help = null;
        // The help fragment is not found by a fixed container id, so it is picked from all of the
        // manager's fragments.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof HelpFragment) {
                help = (TextView) f.getView().findViewById(R.id.textView1);
            }
        }
        assertTrue(help.isShown());
        assertEquals(app.getString(R.string.help_text), help.getText().toString());

        // ImpressumActivity shows the impressum text inside its fragment1.
        ImpressumActivity impressum = Robolectric.buildActivity(ImpressumActivity.class).setup().get();
        TextView text = (TextView) impressum.findViewById(R.id.fragment1).findViewById(R.id.textView1);
        assertEquals(app.getString(R.string.impressum_text), text.getText().toString());
    }
}
