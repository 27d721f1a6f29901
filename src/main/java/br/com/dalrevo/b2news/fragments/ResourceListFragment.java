/*
 * Shows the company's resources that have a schedule on a chosen weekday, in a swipe-to-refresh
 * list with a date button. initFragment sets up the list, the date picker and the adapter, then
 * fetches. refreshResources enqueues the list request; a successful result goes through
 * configAdapters, which filters by dayOfWeek and fills the adapter, while failures go to
 * handleErrorResponse or handleErrorRetry. scheduleDate and dayOfWeek are shared state: the picker
 * updates both, the filter and the adapter read dayOfWeek, and a tapped row opens
 * ResourceActivity_ with the scheduleDate timestamp. View fields can be null once the view is torn
 * down, so callbacks check them before use.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.ResourceActivity_;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.adapter.ResourceAdapter;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.Resource;
import br.com.dalrevo.b2news.rest.model.ResourseParentModel;
import br.com.dalrevo.b2news.util.DateUtils;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.android.material.snackbar.Snackbar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.fragment_resource_list)
public class ResourceListFragment extends Fragment {
    /**
     * Key under which this screen's content event is registered.
     */
    private static final String TAG = "ResourceListFragment";
    @ViewById(android.R.id.list)
    RecyclerView mList;
    @ViewById(R.id.empty_view)
    TextView emptyView;
    @ViewById(R.id.swipe_container)
    SwipeRefreshLayout mSwipe;
    @ViewById(R.id.btn_schedule_date)
    Button btnScheduleDate;
    protected ResourceAdapter adapter;
    @App
    B2Application application;
    protected DatePickerDialog datePickerDialog;
    /**
     * The selected day, which starts as now and is replaced whenever the picker sets a date.
     */
    private Date scheduleDate;
    /**
     * Weekday numbered 0 for Sunday through 6 for Saturday, taken as Calendar.DAY_OF_WEEK minus
     * one; it must stay in step with scheduleDate and with the adapter.
     */
    private int dayOfWeek;
    private Runnable flipper;

    /**
     * Runs once the view fields are bound. The order matters: dayOfWeek must be computed before
     * the adapter receives it, and the adapter must exist before refreshResources delivers data
     * into it.
     */
    @AfterViews
    protected void initFragment() {
        application.registerContentEvent(TAG, getString(R.string.event_description_resource_list_fragment), "resource");
        setHasOptionsMenu(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(linearLayoutManager);
        mList.setHasFixedSize(true);
        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        //hoje
        scheduleDate = new Date();
        btnScheduleDate.setText(DateUtils.convertDateToString(scheduleDate, "dd/MM/yyyy"));
        //populate dayOfWeek
        Calendar c = Calendar.getInstance();
        c.setTime(scheduleDate);
        // Calendar numbers Sunday as 1, so a Monday (2) becomes 1 here.
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;

        // The picker opens on today's year, month and day, taken from c.
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current instant, so only the date changes and the time of day
                // stays as now.
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                scheduleDate = newDate.getTime();
                btnScheduleDate.setText(DateUtils.convertDateToString(scheduleDate, "dd/MM/yyyy"));
                dayOfWeek = newDate.get(Calendar.DAY_OF_WEEK) - 1;
                // The adapter gets the new weekday before the refetch, so rows render against the
                // same day the filter uses.
                adapter.setDayOfWeek(dayOfWeek);
                refreshResources();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // Past days cannot be picked; the minimum is the moment the dialog was built.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        // The adapter starts empty and is filled by configAdapters when the first response
        // arrives.
        adapter = new ResourceAdapter(new ArrayList<Resource>(), application);
        adapter.setDayOfWeek(dayOfWeek);
        adapter.init(getActivity());
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshResources();
            }
        });
        // Posted so the spinner is turned on after the layout is attached; the null check covers a
        // view destroyed before the post runs.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipe != null)
                    mSwipe.setRefreshing(true);
            }
        });
        mList.setAdapter(adapter);
        // Optional company theming. Each color string must be in a form Color.parseColor accepts,
        // such as #RRGGBB, or that call throws.
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        if (appearance != null) {
            mSwipe.setBackgroundColor(Color.parseColor(appearance.getColorMenuBg1()));
            emptyView.setTextColor(Color.parseColor(appearance.getColorMenuText1()));
            mList.setBackgroundColor(Color.parseColor(appearance.getColorMenuBg1()));
            btnScheduleDate.setBackgroundColor(Color.parseColor(appearance.getColorActionButtonBg()));
            btnScheduleDate.setTextColor(Color.parseColor(appearance.getColorActionButtonText()));
        }

        refreshResources();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so data changed on the detail screen shows on return. The
        // cast requires the host to be MainActivity.
        refreshResources();
        if(getActivity()!= null){
            ((MainActivity) getActivity()).loadUserInfo();
        }
    }

    /**
     * Opens the detail screen for the tapped row and passes the selected day as epoch
     * milliseconds, so the detail screen uses the same date.
     */
    private void actionSelected(int position) {
        if (adapter == null)
            return;
        Resource item = adapter.getItem(position);
        ResourceActivity_.intent(getContext())
                .extra("resourceId", item.getId())
                .extra("timestamp", scheduleDate.getTime())
                .start();
    }

    @Click(R.id.btn_schedule_date)
    void btnScheduleDateClicked() {
        datePickerDialog.show();
    }

    /**
     * Asynchronous: the callback runs after the request completes, possibly after the view is
     * gone, which is why the helpers null-check view fields. Each call fetches the whole list, and
     * filtering by day happens on the device.
     */
    public void refreshResources() {
        B2Application.getApi().getResourceService().listResources().enqueue(new Callback<ResourseParentModel>() {
            @Override
            public void onResponse(Call<ResourseParentModel> call, Response<ResourseParentModel> response) {
                if (response.isSuccessful()) {
                    List<Resource> resources = response.body().get_embedded().getResModelList();
                    configAdapters(resources);
                    if (mSwipe != null) {
                        mSwipe.setRefreshing(false);
                    }
                } else {
                    ResourceListFragment.this.handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ResourseParentModel> call, Throwable t) {
                ResourceListFragment.this.handleErrorRetry(t);
            }
        });
    }


    /**
     * A null or empty list, or a missing view, shows the empty view instead of the list, and the
     * adapter keeps whatever it held before.
     */
    private void configAdapters(List<Resource> list) {
        if (list == null || list.isEmpty() || mList == null) {
            if (emptyView != null && mList != null) {
                emptyView.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }
            return;
        }
        mList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // keep only resources that have a schedule on the selected weekday
        ListIterator<Resource> iterator = list.listIterator();
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            if (resource.getScheduleForDay(dayOfWeek) == null) {
                iterator.remove();
            }
        }
        // A list that the filter leaves empty is treated the same as an empty response.
        if (list.isEmpty()){
            if (emptyView != null && mList != null) {
                emptyView.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }
            return;
        }

        adapter.setList(list);
        // The listener is reset on each refresh, and its positions refer to the filtered list just
        // set.
        adapter.setOnItemClickListener(new ResourceAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                actionSelected(position);
            }
        });

    }

    /**
     * HTTP 401 or 403 ends the session through the session handler, with a toast first only when
     * the status message is exactly "Inactive". Any other error offers a snackbar whose retry
     * action refetches.
     */
    public void handleErrorResponse(Response response) {
        if (mSwipe != null)
            mSwipe.setRefreshing(false);
        if (response.code() == 401 || response.code() == 403) {
            if (response.message().equals("Inactive"))
                Toast.makeText(getContext(), getString(R.string.message_inactive), Toast.LENGTH_LONG).show();

            B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
        } else if (mSwipe != null) {
            Snackbar.make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshResources();
                        }
                    })
                    .show();
        }
    }

    /**
     * Handles a failed call: it logs when there is a throwable, stops the spinner and offers the
     * same retry snackbar. Nothing is shown if the view is gone.
     */
    public void handleErrorRetry(Throwable throwable) {
        if (throwable != null) {
            ErrorManager.getInstance().log("ContactsFragment", throwable.getMessage(), throwable);
        }
        if (mSwipe != null) {
            mSwipe.setRefreshing(false);
            Snackbar.make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshResources();
                        }
                    })
                    .show();
        }
    }

}
