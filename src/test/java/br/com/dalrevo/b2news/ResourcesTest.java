/*
 * Walks the resource-booking screens as a user would. open taps a navigation entry and waits for
 * the fragment's swipe_container; pickDay and setTime drive the date and time dialogs; names and
 * row read the RecyclerView after forcing a layout. The main field is set by open, or directly in
 * the failure test, and content, openCar and the cancel test all read it, so one of those must run
 * first. The expected texts are fixed: resource 2 is "Carro da frota", listed every day from 07:00
 * to 22:00. The meeting room is listed only Monday to Friday, and reservation 3 belongs to the
 * signed-in user.
 */
package br.com.dalrevo.b2news;

import static br.com.dalrevo.b2news.ChatTest.dialogMessage;
import static br.com.dalrevo.b2news.ForumTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.ResourceActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.ResourceReservation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Resources and reservations, run as a user would against the stand-in portal. */
public class ResourcesTest extends AppTestBase {

    /**
     * Null until open or the failure test starts the main activity.
     */
    private MainActivity main;

    private View open(String entry) throws Exception {
        main = startMain();
        findText(main.findViewById(R.id.nav_container), entry).performClick();
        // A non-null swipe_container means the chosen fragment's view has been created and
        // attached to content().
        waitFor(() -> content().getView() != null && content().getView().findViewById(R.id.swipe_container) != null);
        return content().getView();
    }

    private Fragment content() {
        // Whatever fragment currently occupies the container; open's wait depends on it being the
        // one the navigation entry chose.
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container);
    }

    /** The names in the list, once it holds count rows. */
    private static String names(View screen, int count, int nameId) {
        RecyclerView rv = screen.findViewById(android.R.id.list);
        // Both the row count and the list's visibility must be reached before rows are read, so a
        // loading state with the old rows is not read.
        waitFor(() -> rv.getAdapter().getItemCount() == count && rv.getVisibility() == View.VISIBLE);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Names are joined with ", ", giving for example "Sala de reuniões Ipê, Carro da
            // frota" for two rows.
            names.append(names.length() == 0 ? "" : ", ").append(((TextView) row(rv, i).findViewById(nameId)).getText());
        }
        return names.toString();
    }

    private static View row(RecyclerView rv, int pos) {
        waitFor(() -> {
            // Measures and lays out the list at 480 by 2000 px on every check, because
            // findViewHolderForAdapterPosition returns null for a position without a laid-out
            // holder.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 2000);
            return rv.findViewHolderForAdapterPosition(pos) != null;
        });
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Picks the day daysAhead from today with the date button. */
    private static Calendar pickDay(View screen, int daysAhead) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so 31 January plus 1 becomes 1 February.
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        screen.findViewById(R.id.btn_schedule_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog.updateDate expects, so
        // no adjustment is needed.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return day;
    }

    private static int daysTo(int weekday) {
        // Calendar weekdays run from 1 (Sunday) to 7 (Saturday), and the result is always 1 to 7,
        // never 0. For example, on a Wednesday (4), Monday (2) gives (2-4+6)%7+1 = 5 days ahead.
        // Today's own weekday gives 7, a week later.
        return (weekday - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1;
    }

    /** The names listed for a day: the meeting room opens Monday to Friday, the car every day. */
    private static String expected(Calendar day) {
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        // The order here must match the list's row order: the room first, then the car.
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? "Carro da frota" : "Sala de reuniões Ipê, Carro da frota";
    }

    private static String names(View screen, Calendar day) {
        // The expected row count is 2 on weekdays and 1 at weekends, taken from splitting the
        // expected string.
        return names(screen, expected(day).split(", ").length, R.id.row_resource_name);
    }

    /** Picks the day daysAhead in the list and opens the car (bookable every day) from it. */
    private ResourceActivity_ openCar(int daysAhead) throws Exception {
        View screen = open("Reservar recurso");
        Calendar day = pickDay(screen, daysAhead);
        String names = names(screen, day);
        // The car is the only row at weekends and the second row on weekdays.
        row((RecyclerView) screen.findViewById(android.R.id.list), names.startsWith("Carro") ? 0 : 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent carries resource 2 and a timestamp; only the day of year of that timestamp is
        // compared.
        assertEquals(2, intent.getIntExtra("resourceId", 0));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), dayOf(intent.getLongExtra("timestamp", 0)).get(Calendar.DAY_OF_YEAR));
        // The next started activity is only recorded, not launched, so it is built from that
        // intent by hand.
        ResourceActivity_ act = Robolectric.buildActivity(ResourceActivity_.class, intent).setup().get();
        // The day's reservations are loaded separately, so the test waits for them before reading
        // the name.
        waitFor(() -> ((TextView) act.findViewById(R.id.resource_reservations)).length() > 0);
        assertEquals("Carro da frota", ((TextView) act.findViewById(R.id.resource_name)).getText().toString());
        return act;
    }

    private static Calendar dayOf(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    private static void setTime(ResourceActivity_ act, int button, int hour) {
        act.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String dayReservations(ResourceActivity_ act) {
        return ((TextView) act.findViewById(R.id.resource_reservations)).getText().toString();
    }

    private static List<ResourceReservation> reservationsOn(Calendar day) throws Exception {
        // The same yyyy-MM-dd string is used for both bounds, so the query covers one day.
        // Locale.US keeps the digits ASCII.
        String d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        return B2Application.getApi().getResourceService().listResourceReservations(2, d, d).execute().body().getItems();
    }

    @Test
    public void resourcesFollowTheChosenDate() throws Exception {
        View screen = open("Reservar recurso");
        String today = names(screen, Calendar.getInstance());
        assertEquals(expected(Calendar.getInstance()), today);
        // A weekend day when today the room is listed, a Monday when it is not.
        Calendar day = pickDay(screen, daysTo(today.startsWith("Sala") ? Calendar.SUNDAY : Calendar.MONDAY));
        assertEquals(expected(day), names(screen, day));
        RecyclerView rv = screen.findViewById(android.R.id.list);
        // The last row is the car in both cases, and its hours are checked.
        assertEquals("Horário: 07:00 às 22:00", ((TextView) row(rv, rv.getAdapter().getItemCount() - 1)
                .findViewById(R.id.row_resource_schedule)).getText().toString());
    }

    @Test
    public void refusedTimeIsNotBooked() throws Exception {
        ResourceActivity_ act = openCar(1);
        String before = dayReservations(act);
        // A 06:00 to 07:00 slot starts before the car's 07:00 opening.
        setTime(act, R.id.resource_start, 6);
        setTime(act, R.id.resource_finish, 7);
        act.findViewById(R.id.resource_reserve).performClick();
        assertTrue(dialogMessage().startsWith("Fora do horário de funcionamento do recurso"));
        // The reservations shown must be unchanged, and the server is queried as well, so no
        // booking starting before 07:00 exists tomorrow.
        assertEquals(before, dayReservations(act));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        for (ResourceReservation r : reservationsOn(day)) {
            assertTrue(dayOf(r.getStartDatetime().getTime()).get(Calendar.HOUR_OF_DAY) >= 7);
        }
    }

    @Test
    public void reserveATimeOfTheDay() throws Exception {
        ResourceActivity_ act = openCar(1);
        assertEquals("Horário: 07:00 às 22:00", ((TextView) act.findViewById(R.id.resource_schedule)).getText().toString());
        // Tomorrow already holds one booking, so a new one is expected to be appended to it.
        assertEquals("09:00 às 10:00", dayReservations(act));
        setTime(act, R.id.resource_start, 20);
        setTime(act, R.id.resource_finish, 21);
        act.findViewById(R.id.resource_reserve).performClick();
        // Reservations are shown one per line, here in start-time order.
        waitFor(() -> dayReservations(act).equals("09:00 às 10:00\n20:00 às 21:00"));
        assertEquals("Reserva realizada.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myReservationShownAndCancelled() throws Exception {
        View screen = open("Minhas reservas");
        // The signed-in user is expected to hold exactly one reservation, for the car.
        assertEquals("Carro da frota", names(screen, 1, R.id.row_my_reservation_name));
        row((RecyclerView) screen.findViewById(android.R.id.list), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("reservationId", 0));
        ResourceActivity_ act = Robolectric.buildActivity(ResourceActivity_.class, intent).setup().get();
        waitFor(() -> ((TextView) act.findViewById(R.id.resource_name)).length() > 0);
        // Any date is accepted, but the times must be 14:00:00 and 16:00:00.
        assertTrue(((TextView) act.findViewById(R.id.resource_my_reservation)).getText().toString().matches("De .* 14:00:00 até .* 16:00:00"));
        // When opened for an existing reservation, the screen hides the booking form.
        assertEquals(View.GONE, act.findViewById(R.id.resource_reserve_form).getVisibility());

        act.findViewById(R.id.resource_cancel).performClick();
        waitFor(act::isFinishing);
        assertEquals("Reserva cancelada.", ShadowToast.getTextOfLatestToast());
        mainController.pause().resume(); // back from the reservation: onResume reloads
        // After the only reservation is cancelled, the reloaded list shows its empty view.
        waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listsLeftBeforeAFailedAnswer() throws Exception {
        // Runs once for each navigation entry, each round on a fresh sign-in and main activity,
        // with the server answering status 500.
        for (String entry : new String[] {"Reservar recurso", "Minhas reservas"}) {
            signIn("ana", "ana123");
            main = startMain();
            whilePortalFails(500, () -> {
                answersAfter(() -> {
                    findText(main.findViewById(R.id.nav_container), entry).performClick();
                    waitFor(() -> content().getView() != null && content().getView().findViewById(R.id.swipe_container) != null);
                    mainController.pause().stop().destroy();
                });
                return null;
            });
        }
    }
}
