/*
 * Tests the event calendar screen by comparing what it shows with what the event service returns
 * for the same month, fetched directly through the API so no seed data is hard-coded. calendar
 * opens the screen from the drawer and waits for the calendar widget. eventsOf builds the month's
 * first-to-last-day range. markedDays walks the view tree for decorated day cells. Further tests
 * cover opening an event from the list, a failed load with retry, and destroying the main screen
 * before the month's events arrive.
 */
package br.com.dalrevo.b2news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.dalrevo.b2news.activities.EventActivity_;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.Event;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The month calendar with its event list, and the event screen. */
public class EventCalendarTest extends AppTestBase {

    /** Opens the calendar through its drawer entry; returns its view. */
    private static View calendar(MainActivity main) {
        // The drawer entry is located with ForumTest's text search. The widget is waited for
        // before the screen root is taken from NewsFeedTest.open.
        ForumTest.findText(main.findViewById(R.id.nav_container), "Agenda").performClick();
        waitFor(() -> main.findViewById(R.id.event_calendar) != null);
        return NewsFeedTest.open(main, null);
    }

    @Test
    public void monthMarksAndListsItsEventsAndAnotherMonthReloads() throws Exception {
        View screen = calendar(startMain());
        MaterialCalendarView calendar = screen.findViewById(R.id.event_calendar);
        ExpandableListView list = screen.findViewById(android.R.id.list);

        // Expected events come from the service with the same month range the screen shows. The
        // non-empty check keeps the list and marker comparisons from passing on empty data.
        List<Event.EventsBean.Events> events = eventsOf(calendar.getCurrentDate());
        assertFalse(events.isEmpty());
        // Loading is asynchronous, so this polls; the list must match the service both in order
        // and in titles.
        waitFor(() -> titles(list).equals(titles(events)));
        // Both sides are sets of day-of-month numbers, so two events starting on the same day
        // count once.
        assertEquals(startDays(events), markedDays(calendar));

        // The seed's events all fall in the current month.
        calendar.goToNext();
        // After moving to the next month, the test waits until both the list and the day markers
        // have cleared; then the empty view must be visible.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 0 && markedDays(calendar).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void eventScreenShowsTheTappedEvent() throws Exception {
        MainActivity main = startMain();
        View screen = calendar(main);
        ExpandableListView list = screen.findViewById(android.R.id.list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // The group object is the event itself. Clicking its first child row must start the event
        // screen with that event's id under event_id.
        Event.EventsBean.Events event = (Event.EventsBean.Events) list.getExpandableListAdapter().getGroup(0);
        list.expandGroup(0);
        // performItemClick takes a flat list position, so the packed child position (0, 0) is
        // converted after expanding group 0; expanding makes the child part of the flat list.
        int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, child, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(event.getId(), intent.getExtras().get("event_id"));

        EventActivity_ activity = Robolectric.buildActivity(EventActivity_.class, intent).setup().get();
        // The event is fetched by id so the checks use the server's own values rather than copies
        // in the test.
        Event expected = B2Application.getApi().getEventService().getEvent(event.getId()).execute().body();
        waitFor(() -> text(activity, R.id.event_title).equals(expected.getTitle()));
        assertEquals(expected.getLocation(), text(activity, R.id.event_place));
        // The description is stored as HTML and shown as its rendered plain text.
        assertEquals(Html.fromHtml(expected.getDescription()).toString(), text(activity, R.id.event_description));
        // Dates use the default locale and read as start "até" finish, for example "05/03/2024
        // 09:00 até 05/03/2024 11:00".
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        assertEquals(format.format(expected.getStartDate()) + " até " + format.format(expected.getFinishDate()),
                text(activity, R.id.event_dates));
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        MainActivity main = startMain();
        String retry = main.getString(R.string.retry);
        // The calendar is opened inside whilePortalDown, and the block waits for the retry label
        // before returning the screen, so the failure state exists when the block ends.
        View screen = whilePortalDown(() -> {
            View v = calendar(main);
            waitFor(() -> ForumTest.findText(main.getWindow().getDecorView(), retry) != null);
            return v;
        });
        assertNotNull(ForumTest.findText(main.getWindow().getDecorView(), main.getString(R.string.message_error_list_view)));

        // Signing in again before clicking retry; the list must then fill from a fresh load.
        signIn("ana", "ana123");
        ForumTest.findText(main.getWindow().getDecorView(), retry).performClick();
        ExpandableListView list = screen.findViewById(android.R.id.list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void calendarLeftBeforeTheMonthArrives() throws Exception {
        MainActivity main = startMain();
        // This test has no assertions. It passes when destroying the main screen before the
        // month's answer arrives throws nothing, under answersAfter alone and again inside
        // whilePortalFails(0, ...).
        answersAfter(() -> {
            calendar(main);
            mainController.pause().stop().destroy();
        });
        MainActivity again = startMain();
        whilePortalFails(0, () -> {
            answersAfter(() -> {
                calendar(again);
                mainController.pause().stop().destroy();
            });
            return null;
        });
    }

    /**
     * The range runs from the month's first day to its last. CalendarDay months are zero-based,
     * hence the +1, and getActualMaximum gives the real length: February 2024 yields "2024/02/29".
     * Locale.US keeps the digits ASCII.
     */
    private static List<Event.EventsBean.Events> eventsOf(CalendarDay month) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        String last = String.format(Locale.US, "%04d/%02d/%02d", month.getYear(), month.getMonth() + 1,
                month.getCalendar().getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        return B2Application.getApi().getEventService().listEvents(format.format(month.getDate()), last)
                .execute().body().get_embedded().getList();
    }

    /**
     * Service titles in their original order, for comparison with the adapter's groups.
     */
    private static List<String> titles(List<Event.EventsBean.Events> events) {
        List<String> titles = new ArrayList<>();
        for (Event.EventsBean.Events event : events) {
            titles.add(event.getTitle());
        }
        return titles;
    }

    /**
     * Adapter group titles in group order; each group is cast to the event bean.
     */
    private static List<String> titles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add(((Event.EventsBean.Events) list.getExpandableListAdapter().getGroup(i)).getTitle());
        }
        return titles;
    }

    /**
     * Only start dates count, so an event spanning several days adds just its first day.
     */
    private static Set<Integer> startDays(List<Event.EventsBean.Events> events) {
        Set<Integer> days = new HashSet<>();
        for (Event.EventsBean.Events event : events) {
            days.add(CalendarDay.from(event.getStartDate()).getDay());
        }
        return days;
    }

    /** Numbers of the shown days (other months' are hidden) that the indicator decorated. */
    private static Set<Integer> markedDays(View view) {
        Set<Integer> days = new HashSet<>();
        // Cells are matched by simple class name. A cell counts only when it is visible and its
        // text carries a ForegroundColorSpan, and its text is then parsed as the day number.
        if (view.getClass().getSimpleName().equals("DayView")) {
            CharSequence text = ((TextView) view).getText();
            if (view.getVisibility() == View.VISIBLE && text instanceof Spanned
                    && ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length > 0) {
                days.add(Integer.parseInt(text.toString()));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                days.addAll(markedDays(((ViewGroup) view).getChildAt(i)));
            }
        }
        return days;
    }

    /**
     * Assumes the id belongs to a TextView; any other view makes the cast throw.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
