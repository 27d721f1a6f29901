/*
 * Screen for one bookable resource, in two modes chosen by reservationId. Zero shows a reserve
 * form for the day in timestamp; non-zero shows the caller's reservation text and a cancel button.
 * init() sets the visibilities and date, then loadResource() fetches the resource. In reserve mode
 * showResource goes on to seed the times from that weekday's schedule and load the day's
 * reservations. startMinutes and finishMinutes hold the chosen times; the two pickers change them,
 * and at() turns them into Dates on the chosen day when reserving.
 */
package br.com.dalrevo.b2news.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.B2Api;
import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.Resource;
import br.com.dalrevo.b2news.rest.model.ResourceReservation;
import br.com.dalrevo.b2news.rest.model.ResourceReservationRequest;
import br.com.dalrevo.b2news.rest.model.ResourceSchedule;
import br.com.dalrevo.b2news.util.AlertUtils;
import br.com.dalrevo.b2news.util.DateUtils;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.gson.JsonObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One resource. Opened with a day ("timestamp", ms) it shows that day's hours and reservations and
 * reserves a time; opened with one of the user's reservations it shows that one and cancels it.
 */
@EActivity(R.layout.activity_resource)
public class ResourceActivity extends AppCompatActivity {

    private static final String TAG = "ResourceActivity";

    /**
     * With no name given, the extra key is the field name, "resourceId"; the same holds for the
     * other three extras.
     */
    @Extra
    int resourceId;

    /**
     * Zero, also the value when the extra is absent, selects reserve mode; any other value is the
     * reservation that cancelClicked cancels.
     */
    @Extra
    int reservationId;

    @Extra
    String myReservationText;

    /**
     * Milliseconds since the epoch. Only its date matters, since at() sets the time of day itself.
     * It stays 0 if the extra is absent.
     */
    @Extra
    long timestamp;

    @ViewById(R.id.resource_photo)
    ImageView photoView;

    @ViewById(R.id.resource_name)
    TextView nameView;

    @ViewById(R.id.resource_location)
    TextView locationView;

    @ViewById(R.id.resource_description)
    TextView descriptionView;

    @ViewById(R.id.resource_my_reservation)
    TextView myReservationView;

    @ViewById(R.id.resource_cancel)
    Button cancelButton;

    @ViewById(R.id.resource_reserve_form)
    View reserveForm;

    @ViewById(R.id.resource_date)
    TextView dateView;

    @ViewById(R.id.resource_schedule)
    TextView scheduleView;

    @ViewById(R.id.resource_reservations)
    TextView reservationsView;

    @ViewById(R.id.resource_start)
    Button startButton;

    @ViewById(R.id.resource_finish)
    Button finishButton;

    /**
     * Times of day of the reservation, in minutes.
     */
    private int startMinutes = 8 * 60;
    /**
     * The defaults are 480 and 540, that is 08:00 to 09:00, until a schedule for the day replaces
     * them.
     */
    private int finishMinutes = 9 * 60;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        boolean mine = reservationId != 0;
        myReservationView.setText(myReservationText);
        myReservationView.setVisibility(mine ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(mine ? View.VISIBLE : View.GONE);
        reserveForm.setVisibility(mine ? View.GONE : View.VISIBLE);
        dateView.setText(DateUtils.convertDateToString(new Date(timestamp), "dd/MM/yyyy"));
        // Shows the default times at once; showResource calls showTimes again after seeding them
        // from the schedule.
        showTimes();
        loadResource();
    }

    private void loadResource() {
        B2Application.getApi().getResourceService().getResource(resourceId).enqueue(new Callback<Resource>() {
            @Override
            public void onResponse(Call<Resource> call, Response<Resource> response) {
                if (response.isSuccessful()) {
                    showResource(response.body());
                } else if (response.code() == 401) {
                    // A 401 hands the activity to the session handler; other error codes go to
                    // ErrorManager.
                    B2Application.getSessionHandler().logoutIfNeeded(ResourceActivity.this, "401");
                } else {
                    ErrorManager.getInstance().show(ResourceActivity.this, TAG, response);
                }
            }

            @Override
            public void onFailure(Call<Resource> call, Throwable t) {
                ErrorManager.getInstance().show(ResourceActivity.this, TAG, t);
            }
        });
    }

    private void showResource(Resource resource) {
        setTitle(resource.getName());
        nameView.setText(resource.getName());
        locationView.setText(resource.getLocation());
        descriptionView.setText(resource.getDescription());
        B2Application.getApi().picasso(this).load(resource.getPhotoUrl()).into(photoView);
        // Name, location, description and photo are shown in both modes. The schedule and
        // reservation list only serve reserving, so cancel mode stops here.
        if (reservationId != 0) {
            return;
        }
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the lookup gets 0 to 6
        // with Sunday as 0. For example, a Wednesday gives 4 - 1 = 3.
        ResourceSchedule schedule = resource.getScheduleForDay(day().get(Calendar.DAY_OF_WEEK) - 1);
        if (schedule == null) {
            scheduleView.setText(R.string.resource_no_schedule);
        } else {
            scheduleView.setText(getString(R.string.resource_schedule, schedule.getStartTime(), schedule.getFinishTime()));
            // A schedule starting at "08:30" gives startMinutes 510 and finishMinutes 570, so the
            // buttons read 08:30 and 09:30.
            startMinutes = minutes(schedule.getStartTime());
            finishMinutes = startMinutes + 60;
            showTimes();
        }
        // Runs in reserve mode whether or not a schedule was found for the day.
        loadReservations();
    }

    /**
     * The reservations that start on the chosen day.
     */
    private void loadReservations() {
        // The same yyyy-MM-dd string is sent as both bounds of the query.
        String date = DateUtils.convertDateToString(day().getTime(), "yyyy-MM-dd");
        B2Application.getApi().getResourceService().listResourceReservations(resourceId, date, date).enqueue(new Callback<Collection<ResourceReservation>>() {
            @Override
            public void onResponse(Call<Collection<ResourceReservation>> call, Response<Collection<ResourceReservation>> response) {
                if (response.isSuccessful()) {
                    List<String> lines = new ArrayList<>();
                    for (ResourceReservation r : response.body().getItems()) {
                        // Each reservation becomes one line from its start and finish as HH:mm; an
                        // empty list shows resource_no_reservations instead.
                        lines.add(getString(R.string.resource_period,
                                DateUtils.convertDateToString(r.getStartDatetime(), "HH:mm"),
                                DateUtils.convertDateToString(r.getFinishDatetime(), "HH:mm")));
                    }
                    reservationsView.setText(lines.isEmpty() ? getString(R.string.resource_no_reservations) : TextUtils.join("\n", lines));
                } else {
                    ErrorManager.getInstance().show(ResourceActivity.this, TAG, response);
                }
            }

            @Override
            public void onFailure(Call<Collection<ResourceReservation>> call, Throwable t) {
                ErrorManager.getInstance().show(ResourceActivity.this, TAG, t);
            }
        });
    }

    @Click(R.id.resource_start)
    void startClicked() {
        // The picker opens on the current value in 24-hour mode. 510 minutes opens at 8:30, and
        // picking 14:15 stores 855.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startMinutes = hourOfDay * 60 + minute;
                showTimes();
            }
        }, startMinutes / 60, startMinutes % 60, true).show();
    }

    @Click(R.id.resource_finish)
    void finishClicked() {
        // Same as the start picker, but writes finishMinutes.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                finishMinutes = hourOfDay * 60 + minute;
                showTimes();
            }
        }, finishMinutes / 60, finishMinutes % 60, true).show();
    }

    /**
     * The portal checks the time against the schedule and the other reservations; its refusal is
     * shown as it comes.
     */
    @Click(R.id.resource_reserve)
    void reserveClicked() {
        // at() places both times on the chosen day, so 510 and 570 become that day at 08:30 and
        // 09:30 in the device's time zone.
        ResourceReservationRequest request = new ResourceReservationRequest(at(startMinutes), at(finishMinutes));
        B2Application.getApi().getResourceService().registerResourceReservation(resourceId, request).enqueue(new Callback<ResourceReservation>() {
            @Override
            public void onResponse(Call<ResourceReservation> call, Response<ResourceReservation> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(ResourceActivity.this, R.string.resource_reserved, Toast.LENGTH_LONG).show();
                    // Reloading the day's list shows the new reservation next to the others; the
                    // form keeps its times.
                    loadReservations();
                } else {
                    // Any non-2xx reply, 401 included, is shown as the portal's refusal text.
                    showRefusal(response);
                }
            }

            @Override
            public void onFailure(Call<ResourceReservation> call, Throwable t) {
                ErrorManager.getInstance().show(ResourceActivity.this, TAG, t);
            }
        });
    }

    @Click(R.id.resource_cancel)
    void cancelClicked() {
        B2Application.getApi().getResourceService().cancelResourceReservation(resourceId, reservationId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(ResourceActivity.this, R.string.resource_canceled, Toast.LENGTH_LONG).show();
                    // The reservation no longer exists, so the screen closes instead of staying on
                    // a cancelled booking.
                    finish();
                } else {
                    showRefusal(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ErrorManager.getInstance().show(ResourceActivity.this, TAG, t);
            }
        });
    }

    /**
     * The portal answers a refusal with {"detail": message}.
     */
    private void showRefusal(Response<?> response) {
        String message;
        try {
            // errorBody().string() consumes the body, so it can be read only once. A missing body,
            // non-JSON text, no "detail" key or a non-string value each throws inside this chain
            // and falls back to message_error_response.
            message = B2Api.gson().fromJson(response.errorBody().string(), JsonObject.class).get("detail").getAsString();
        } catch (Exception e) {
            message = getString(R.string.message_error_response);
        }
        AlertUtils.presentAlert(this, getString(R.string.app_name), message);
    }

    private void showTimes() {
        // Both buttons are relabelled from the current minute values, so this runs after every
        // change to either value.
        startButton.setText(getString(R.string.resource_start, time(startMinutes)));
        finishButton.setText(getString(R.string.resource_finish, time(finishMinutes)));
    }

    private Calendar day() {
        // Each call makes a fresh Calendar in the device's default time zone, so at() can change
        // its fields without affecting other callers.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return c;
    }

    private Date at(int minutes) {
        Calendar c = day();
        // Example: 870 minutes sets 14:30, with seconds and milliseconds zeroed, on the date of
        // timestamp.
        c.set(Calendar.HOUR_OF_DAY, minutes / 60);
        c.set(Calendar.MINUTE, minutes % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static int minutes(String time) {
        // Expects "H:mm" or longer. Only the first two parts are read, so "08:30:00" gives 8 * 60
        // + 30 = 510. Text without a colon, or with non-digits, throws.
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String time(int minutes) {
        // Zero-padded 24-hour form: 510 gives "08:30". Locale.US keeps ASCII digits whatever the
        // device locale.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
