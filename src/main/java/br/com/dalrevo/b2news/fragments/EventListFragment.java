/*
 * Shows a month calendar above an expandable list of events and keeps both in step with the month
 * the calendar displays. initFragment expects the view fields, adapter and application to be set
 * already. It wires the list click, styles the calendar with the company's colours and loads the
 * first month, and every month change calls refreshEvents again. refreshEvents requests the events
 * from the start to the last day of the shown month. handleNewData then marks each event's start
 * day on the calendar and hands the list to the adapter, while a progress dialog covers each
 * request until the data path, an error path or onDestroyView closes it.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.EventActivity_;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.components.calendar.CustomTitleFormatter;
import br.com.dalrevo.b2news.components.calendar.DayViewCustomDecorator;
import br.com.dalrevo.b2news.components.calendar.DayViewEventIndicatorDecorator;
import br.com.dalrevo.b2news.rest.adapter.EventAdapter;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.Event;
import br.com.dalrevo.b2news.rest.service.EventService;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.android.material.snackbar.Snackbar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventListFragment extends Fragment {

    private static final String TAG = EventListFragment.class.getSimpleName();

    /**
     * Shared by all instances; formats query dates with the pattern yyyy/MM/dd, with slashes and a
     * zero-padded month and day.
     */
    private static SimpleDateFormat serviceDateFormatter = new SimpleDateFormat(
            "yyyy/MM/dd", Locale.getDefault());

    ExpandableListView mList;

    View emptyView;

    MaterialCalendarView mCalendar;

    ImageView labelCircle;

    TextView labelText;

    protected EventAdapter mAdapter;

    B2Application application;

    protected int mCategoryId = 0;

    private ProgressDialog progressDialog;
    /**
     * Kept as a field so each load can swap the marked days without adding another decorator.
     */
    private DayViewEventIndicatorDecorator indicator;

    protected void initFragment() {

        application.registerContentEvent(TAG, getString(R.string.event_description_event_list_fragment), "event");

        mList.setEmptyView(emptyView);

        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView groupView, View childView, int groupPosition, int childPosition, long id) {

                // The adapter's child id is narrowed to int and passed as the event id; returning
                // true marks the click as handled.
                EventActivity_.intent(getContext())
                        .extra("event_id", (int) id)
                        .start();

                return true;
            }
        });

        mAdapter.init(getActivity());
        mList.setAdapter(mAdapter);

        // Decorating the calendar
        int colorText = Color.BLACK, colorHighlight = Color.BLACK;
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        if (appearance != null) {
            colorText = Color.parseColor(appearance.getColorMain());
            colorHighlight = Color.parseColor(appearance.getColorActionButtonBg());
        }

        // Starts with no marked days; handleNewData fills them in after each load.
        indicator = new DayViewEventIndicatorDecorator(getResources(), new ArrayList<CalendarDay>(), colorHighlight, Color.WHITE);
        mCalendar.addDecorators(indicator, new DayViewCustomDecorator(getResources(), colorText));
        mCalendar.setTitleFormatter(new CustomTitleFormatter());
        mCalendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
        mCalendar.setCurrentDate(new Date());
        mCalendar.setSelectedDate(new Date());
        // Paging the calendar to another month starts a new load for that month.
        mCalendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                refreshEvents();
            }
        });

        labelCircle.setColorFilter(colorHighlight, PorterDuff.Mode.SRC_ATOP);
        labelText.setTextColor(colorHighlight);

        refreshEvents();
    }

    public void refreshEvents() {
        EventService eventService = B2Application.getApi().getEventService();
        // The start date is the calendar's current date. The end date uses the same year and month
        // with the month's actual last day, e.g. 29 for February in a leap year, so the query
        // spans to the month's end.
        String startDate = serviceDateFormatter.format(mCalendar.getCurrentDate().getDate());
        CalendarDay month = mCalendar.getCurrentDate();
        String endDate = serviceDateFormatter.format(CalendarDay.from(month.getYear(), month.getMonth(), month.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)).getDate());
        // Any dialog still open from an earlier request is closed first, so quick month changes
        // leave only one on screen. A stale response returns without closing it, leaving that to
        // the newer request.
        dismissProgress();
        showProgress();
        eventService.listEvents(startDate, endDate).enqueue(new Callback<Event>() {

            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                // Skipped once the view is gone, or when another month is shown by now.
                if (mCalendar == null || !startDate.equals(serviceDateFormatter.format(mCalendar.getCurrentDate().getDate()))) return;
                if (response.isSuccessful()) {
                    // The events are read from the body's embedded list.
                    handleNewData(response.body().get_embedded().getList());
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                // Network or conversion failures take the retry path.
                handleErrorRetry(t);
            }
        });
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void handleNewData(List<Event.EventsBean.Events> eventsList) {

        // One calendar day per event start date; several events on the same day give repeated
        // entries.
        List<CalendarDay> indicatingDates = new ArrayList<>();
        for (Event.EventsBean.Events event : eventsList) {
            indicatingDates.add(CalendarDay.from(event.getStartDate()));
        }

        indicator.setDates(indicatingDates);
        // Re-evaluates the decorators so the new marks appear on the month shown.
        mCalendar.invalidateDecorators();

        mAdapter.setList(eventsList);
        mAdapter.notifyDataSetChanged();

        dismissProgress();
    }

    public void handleErrorResponse(Response response) {
        dismissProgress();
        // A 401 ends in logoutIfNeeded; a toast is shown first only when the status message is
        // exactly "Inactive".
        if (response.code() == 401) {
            if (response.message().equals("Inactive")) {
                Toast.makeText(getContext(), getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
            }
            B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
        } else if (!isDetached()){
            Snackbar.make(mList, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshEvents();
                        }
                    }).show();
        }
    }

    public void handleErrorRetry(Throwable e) {
        // A null throwable is not logged, but the dialog still closes and the snackbar is still
        // offered if the list view exists.
        if (e != null) {
            ErrorManager.getInstance().log(EventListFragment.TAG, e.getMessage(), e);
        }

        dismissProgress();
        // mList is cleared when the view is destroyed, so the snackbar is skipped for a failure
        // that arrives after that.
        if (mList != null) {
            Snackbar.make(mList, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshEvents();
                        }
                    }).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A response arriving after this returns early because mCalendar is null, so the dialog
        // has to be closed here.
        dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result carrying load_notifications set to true reloads notifications, and this
        // assumes the host activity is a MainActivity.
        if (data != null && data.getBooleanExtra("load_notifications", false) && getActivity() != null) {
            ((MainActivity)getActivity()).loadNotifications();
        }
    }
}
