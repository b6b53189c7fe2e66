/*
 * Robolectric tests, run with Berlin as the default time zone, for the contact tab's opening-hours
 * and waiting-ticker pages and for the Weekday model behind the hours list. open() builds the
 * dashboard, moves the pager to its third page, clicks a button and returns the view of whatever
 * fragment then sits in the contact tab's container, which page() looks up again after later
 * fragment changes. hours() gives the row text expected for each weekday, and weekday() builds
 * Weekday objects from JSON so their open/closed checks and labels can be tested without a server.
 * Each test needs Host.start() from setUp first.
 */
package de.prilevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import de.prilevex.activity.DashboardActivity;
import de.prilevex.activity.fragments.OpeningTimeFragment;
import de.prilevex.activity.fragments.WaitingTickerFragment;
import de.prilevex.helper.PagerFragmentTransaction;
import de.prilevex.service.model.Weekday;
import de.prilevex.stub.Host;
import de.prilevex.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OpeningHoursTest {

    /**
     * One zone for the default, the JSON day and every check, so the dates the app shows and the
     * dates the test expects fall on the same calendar day.
     */
    static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
    DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        // Set before Host.start() creates the app, and needed because the SimpleDateFormat objects
        // built later without a zone (the dd.MM.yyyy labels) fall back to the default.
        TimeZone.setDefault(BERLIN);
        Host.start();
    }

    View open(int button) throws Exception {
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(2);
        // Lets the dashboard's tab content load before the button is looked up and clicked.
        Host.idle(2500);
        dashboard.findViewById(button).performClick();
        Host.idle(1500);
        return page();
    }

    View page() {
        // The fragment is found by its container id rather than kept, because clicks and
        // PagerFragmentTransaction.add put a new fragment there.
        return dashboard.getSupportFragmentManager().findFragmentById(App.TAB_ID + App.TAB_CONTACT).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Expected hours by weekday: weekend rows read "geschlossen", Friday closes at 14:00 and other
     * days at 18:00. For example, a Calendar set to a Friday gives "08:00 - 14:00 Uhr".
     */
    static String hours(Calendar day) {
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? "geschlossen"
                : weekday == Calendar.FRIDAY ? "08:00 - 14:00 Uhr" : "08:00 - 18:00 Uhr";
    }

    static Weekday weekday(Date day, String start, String end, boolean open) {
        // The day goes into the JSON as yyyy-MM-dd in Berlin time. The open flag is formatted
        // without quotes, so it becomes a JSON boolean rather than a string.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        date.setTimeZone(BERLIN);
        return new Gson().fromJson(String.format("{\"day\": \"%s\", \"start\": \"%s\", \"end\": \"%s\", \"open\": %s}",
                date.format(day), start, end, open), Weekday.class);
    }

    @Test
    public void openingHoursListTheNextDaysAndTheCallButtonDials() throws Exception {
        View page = open(R.id.btnOpeningHours);
        ListView list = (ListView) page.findViewById(R.id.list_opening_time);
        // The list covers seven days, of which the loop below checks the first four.
        assertEquals(7, list.getCount());
        Calendar day = Calendar.getInstance(BERLIN);
        // The first three rows carry relative labels and the fourth its dd.MM.yyyy date. The loop
        // moves day on by one for each row, so row i is checked against today plus i.
        String[] labels = { "Heute", "Morgen", "Übermorgen", null };
        for (int i = 0; i < labels.length; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            String label = labels[i] != null ? labels[i] : new SimpleDateFormat("dd.MM.yyyy").format(day.getTime());
            assertEquals(label + ": " + hours(day), text(list.getAdapter().getView(i, null, list), R.id.textView1));
        }
        // Either wording passes, since the practice may be open or closed at the moment the test
        // runs.
        assertTrue(text(page, R.id.textView01).matches("Praxis im Moment (nicht )?geöffnet\\."));

        page.findViewById(R.id.button01).performClick();
        // the click's debounce is lifted on the main looper
        Host.idle(100);
        // The status text decides the path. When closed, a MaterialDialog must ask first and is
        // confirmed. When open, the latest dialog must not be one, and the number is dialled
        // straight away.
        boolean closed = text(page, R.id.textView01).contains("nicht");
        assertEquals(closed, TestUi.dialog() instanceof MaterialDialog);
        if (closed) {
            TestUi.confirm();
        }
        // Both paths end in the same tel: intent.
        assertEquals("tel:0049000000000", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void waitingTickerShowsTheDaysOfShownModalitiesAndExaminations() throws Exception {
        View page = open(R.id.btnWaitingTicker);
        assertEquals("MUSTERPRAXIS", dashboard.getSupportActionBar().getTitle());
        assertEquals("1 Tag", text(page, R.id.textView02));
        assertEquals("Wirbelsäule: 5 Tage", text(page, R.id.textView04));
        assertEquals("Knie: 1 Tag", text(page, R.id.textView06));
        // Rows with nothing to show are hidden rather than left empty.
        assertEquals(View.GONE, page.findViewById(R.id.textView07).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.textView08).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.textView09).getVisibility());
        assertEquals("Schilddrüse: 4 Tage", text(page, R.id.textView12));
        assertEquals(View.GONE, page.findViewById(R.id.textView13).getVisibility());

        // The count is taken before the refresh, and it must not grow, so a refresh has to reuse
        // the fragment's request queue instead of starting a new one.
        long threads = TestUi.volleyThreads();
        ((WaitingTickerFragment) dashboard.getSupportFragmentManager().findFragmentById(App.TAB_ID + App.TAB_CONTACT)).onRefresh();
        Host.idle(1500);
        assertEquals("Schilddrüse: 4 Tage", text(page, R.id.textView12));
        assertEquals(threads, TestUi.volleyThreads());
    }

    @Test
    public void unknownPracticeAndMissingServerExplainTheEmptyList() throws Exception {
        // The locations page is opened only to reach the contact tab. An OpeningTimeFragment for
        // practice 999 is then pushed on top, and page() finds that fragment afterwards.
        open(R.id.btnLocations);
        OpeningTimeFragment unknown = OpeningTimeFragment.newInstance(999, "Praxis", "0049");
        PagerFragmentTransaction.add(App.TAB_CONTACT, dashboard.getSupportFragmentManager(), unknown, "Praxis");
        Host.idle(1500);
        // The unknown practice produces the not-found text in the list's empty view.
        assertEquals(dashboard.getString(R.string.request_error_not_found), text(page(), android.R.id.empty));

        long threads = TestUi.volleyThreads();
        // With the server stopped, the refresh fails and must show the default error. The finally
        // block restarts the server even if an assertion fails.
        StubServer.stop();
        try {
            unknown.onRefresh();
            Host.idle(1500);
            assertEquals(dashboard.getString(R.string.request_error_default), text(page(), android.R.id.empty));
            assertEquals(threads, TestUi.volleyThreads());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void weekdaysAreOpenWithinTheirHoursAndLabelledByDay() throws Exception {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        time.setTimeZone(BERLIN);
        if (time.format(new Date()).equals("23:59:59")) {
            // no hours of today lie after the day's last second
            Thread.sleep(1000);
        }
        Date now = new Date();
        // Minute-wide bounds around now, in HH:mm:ss Berlin time.
        Date before = new Date(now.getTime() - 60000);
        Date after = new Date(now.getTime() + 60000);
        // a minute either side of now, cut to today's hours, which run from 00:00:00 to 23:59:59
        String start = time.format(before).compareTo(time.format(now)) > 0 ? "00:00:00" : time.format(before);
        String end = time.format(after).compareTo(time.format(now)) < 0 ? "23:59:59" : time.format(after);
        assertFalse(weekday(now, start, end, true).isCurrentlyClosed(BERLIN));
        // Hours that ended a minute ago count as closed even though open is true.
        assertTrue(weekday(before, "00:00:00", time.format(before), true).isCurrentlyClosed(BERLIN));

        Calendar day = Calendar.getInstance(BERLIN);
        // At noon the Berlin date cannot shift when days are added, so the relative labels stay
        // fixed.
        day.set(Calendar.HOUR_OF_DAY, 12);
        // The seconds are dropped from the shown times, so 08:00:00 appears as 08:00.
        assertEquals("Heute: 08:00 - 18:00 Uhr", weekday(day.getTime(), "08:00:00", "18:00:00", true).getDate(BERLIN));
        day.add(Calendar.DAY_OF_YEAR, 2);
        // With open set to false the row reads "geschlossen", whatever hours are given.
        assertEquals("Übermorgen: geschlossen", weekday(day.getTime(), "08:00:00", "18:00:00", false).getDate(BERLIN));
        day.add(Calendar.DAY_OF_YEAR, 1);
        // Three days ahead there is no relative label, so the row starts with the date.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day.getTime()) + ": 07:30 - 12:00 Uhr",
                weekday(day.getTime(), "07:30:00", "12:00:00", true).getDate(BERLIN));
        // A start hour of 25 cannot be read, and the label comes back empty.
        assertEquals("", weekday(day.getTime(), "25:00:00", "12:00:00", true).getDate(BERLIN));
    }
}
