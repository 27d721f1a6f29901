/*
 * Shows one event fetched from the server. Before init runs, eventId and the four text views are
 * filled in from outside this class. init then asks the event service for that id. On success
 * showEvent fills the views; a 401 goes to the session handler's logout check; any other status
 * and network failures are shown by ErrorManager.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.Event;
import br.com.dalrevo.b2news.util.DateUtils;
import br.com.dalrevo.b2news.util.ErrorManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One event (int extra "event_id"): title, dates, place and description.
 */
@EActivity(R.layout.activity_event)
public class EventActivity extends AppCompatActivity {

    private static final String TAG = EventActivity.class.getSimpleName();
    /**
     * Applied to both the start and the finish date: two-digit day and month, four-digit year,
     * then 24-hour hours and minutes.
     */
    private static final String DATE_PATTERN = "dd/MM/yyyy HH:mm";

    /**
     * Stays 0 when the intent carries no "event_id" extra, and the request then asks for event 0.
     */
    @Extra("event_id")
    int eventId;

    @ViewById(R.id.event_title)
    TextView titleView;

    @ViewById(R.id.event_dates)
    TextView datesView;

    @ViewById(R.id.event_place)
    TextView placeView;

    @ViewById(R.id.event_description)
    TextView descriptionView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors act on every view this
        // screen inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        // Retrofit runs the request in the background and calls back on the main thread, so the
        // callbacks may touch the views directly.
        B2Application.getApi().getEventService().getEvent(eventId).enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                if (response.isSuccessful()) {
                    showEvent(response.body());
                } else if (response.code() == 401) {
                    // The inactive-account toast appears only when the HTTP reason phrase is
                    // exactly "Inactive". Every 401, whatever its message, then goes to
                    // logoutIfNeeded.
                    if ("Inactive".equals(response.message())) {
                        Toast.makeText(EventActivity.this, getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
                    }
                    B2Application.getSessionHandler().logoutIfNeeded(EventActivity.this, "401");
                } else {
                    ErrorManager.getInstance().show(EventActivity.this, TAG, response);
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                ErrorManager.getInstance().show(EventActivity.this, TAG, t);
            }
        });
    }

    private void showEvent(Event event) {
        titleView.setText(event.getTitle());
        // R.string.event_dates_value takes the two formatted dates as format arguments, start date
        // first.
        datesView.setText(getString(R.string.event_dates_value,
                DateUtils.convertDateToString(event.getStartDate(), DATE_PATTERN),
                DateUtils.convertDateToString(event.getFinishDate(), DATE_PATTERN)));
        placeView.setText(event.getLocation());
        // The description arrives as HTML markup, so Html.fromHtml turns it into styled text
        // instead of showing the raw tags.
        descriptionView.setText(Html.fromHtml(event.getDescription()));
    }
}
