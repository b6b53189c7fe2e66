/*
 * Checks how AppEntryActivity routes a launch. With a url extra it finishes and starts the
 * dashboard, which opens the link once; with a study id it starts the dashboard and then that
 * study's gallery. Each test starts the host itself and reads started activities back from the
 * shadow of the activity that started them.
 */
package de.prilevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.prilevex.activity.AppEntryActivity;
import de.prilevex.activity.DashboardActivity;
import de.prilevex.activity.GalleryActivity;
import de.prilevex.stub.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    @Test
    public void launcherOpensDashboardWithTabsAndTheUrlOnce() throws Exception {
        Application app = Host.start();
        // Right after start, the stored channels already contain newsletter235, and App.pathImages
        // lies under external storage.
        assertTrue(app.getSharedPreferences("parse", 0).getStringSet("channels", null).contains("newsletter235"));
        assertTrue(App.pathImages.startsWith(Environment.getExternalStorageDirectory().getPath()));

        Intent start = new Intent(app, AppEntryActivity.class).putExtra("url", "https://example.org/news");
        // The entry activity finishes during setup, and its next started intent goes to
        // DashboardActivity.
        AppEntryActivity entry = Robolectric.buildActivity(AppEntryActivity.class, start).setup().get();
        assertTrue(entry.isFinishing());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        // The dashboard is built from the very intent the entry activity started, so the url extra
        // reaches it.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        DashboardActivity dashboard = controller.get();
        Host.idle(2500);
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.pager);
        // There are four tabs, and the third (index 2) is titled Kontakt; the splash view is gone
        // after the idle.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Kontakt", pager.getAdapter().getPageTitle(2));
        assertEquals(View.GONE, dashboard.findViewById(R.id.splash).getVisibility());
        Intent link = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news", link.getDataString());

        // Pausing and resuming starts nothing new, so the url is opened only once and not on every
        // resume.
        controller.pause().resume();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void launcherWithStudyOpensItsGalleryAboveTheDashboard() throws Exception {
        Application app = Host.start();
        // The study id travels as a long, and the gallery must receive 7 under its own extra key.
        Intent start = new Intent(app, AppEntryActivity.class).putExtra("INTENT_EXTRA_STUDY_ID", 7L);
        AppEntryActivity entry = Robolectric.buildActivity(AppEntryActivity.class, start).setup().get();
        // the most recent start comes first: the gallery, then the dashboard below it
        Intent gallery = shadowOf(entry).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(7L, gallery.getLongExtra(GalleryActivity.INTENT_EXTRA_STUDY_ID, -1));
        assertEquals(DashboardActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
