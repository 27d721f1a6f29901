/*
 * Lists the current user's reservations in a pull-to-refresh RecyclerView with an empty-state
 * message, and opens the resource screen for a tapped row. The reservations come from the resource
 * service, queried with today's date as a yyyy-MM-dd string. Each load goes through
 * refreshMyReservations, whose asynchronous callback passes the items to configAdapters or sends
 * errors to handleErrorResponse or handleErrorRetry. Both error handlers offer a retry that starts
 * the same load again. MyReservationsFragment_ fills in the application and view fields before
 * initFragment runs and sets the views back to null when the view is destroyed, so code that can
 * run later checks them first.
 */
package br.com.dalrevo.b2news.fragments;

import android.graphics.Color;
import android.view.View;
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
import br.com.dalrevo.b2news.rest.adapter.MyReservationsAdapter;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.MyReservation;
import br.com.dalrevo.b2news.util.DateUtils;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.android.material.snackbar.Snackbar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.fragment_my_reservations)
public class MyReservationsFragment extends Fragment {

    private static final String TAG = MyReservationsFragment.class.getSimpleName();

    /**
     * Created in initFragment before the first load, because every successful response ends in
     * adapter.setList.
     */
    protected MyReservationsAdapter adapter;

    private Runnable flipper;

    @App
    B2Application application;

    /**
     * The view fields are assigned when the view is created and cleared to null by
     * MyReservationsFragment_ in onDestroyView, which is why the callbacks test them.
     */
    @ViewById(android.R.id.list)
    RecyclerView mList;

    @ViewById(R.id.empty_view)
    TextView emptyView;

    @ViewById(R.id.swipe_container)
    SwipeRefreshLayout mSwipe;

    /**
     * Runs each time the fragment's view is created, after the three views are bound. The adapter
     * is built and attached before refreshMyReservations, so the response always has a list to
     * fill.
     */
    @AfterViews
    protected void initFragment() {
        application.registerContentEvent(TAG, getString(R.string.event_description_my_reservations_fragment), "resource");
        setHasOptionsMenu(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mList.setLayoutManager(mLayoutManager);
        mList.setHasFixedSize(true);
        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        adapter = new MyReservationsAdapter(new ArrayList<MyReservation>(), application);
        adapter.init(getActivity());
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMyReservations();
            }
        });
        // The runnable runs later on the UI thread, and the view may be gone by then, hence the
        // null check.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipe != null) {
                    mSwipe.setRefreshing(true);
                }
            }
        });
        mList.setAdapter(adapter);
        refreshMyReservations();

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // appearance colors must be valid color strings. With no appearance configured, the
        // layout's own colors stay.
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        if (appearance != null) {
            mSwipe.setBackgroundColor(Color.parseColor(appearance.getColorMenuBg1()));
            emptyView.setTextColor(Color.parseColor(appearance.getColorMenuText1()));
            mList.setBackgroundColor(Color.parseColor(appearance.getColorMenuBg1()));
        }
    }

    /**
     * Reloads the list every time the fragment resumes, on top of the load started from
     * initFragment. The cast requires the host to be a MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshMyReservations();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).loadUserInfo();
        }
    }

    /**
     * position indexes the adapter's current list, as passed by the row click listener. Start and
     * finish use the same pattern in the my_reservation_value string.
     */
    private void actionSelected(final int position) {
        if (adapter == null) {
            return;
        }

        MyReservation myReservation = adapter.getItem(position);
        String reservationText = getString(R.string.my_reservation_value,
                DateUtils.convertDateToString(myReservation.getStartDatetime(), "dd/MM/yyyy HH:mm:ss"),
                DateUtils.convertDateToString(myReservation.getFinishDatetime(), "dd/MM/yyyy HH:mm:ss"));
        ResourceActivity_.intent(getContext()).resourceId(myReservation.getResourceId()).reservationId(myReservation.getId()).myReservationText(reservationText).start();
    }

    /**
     * The request is enqueued, so this returns at once and the outcome arrives in one of the two
     * callbacks. A non-2xx status goes to handleErrorResponse, and a failure with no response goes
     * to handleErrorRetry; each also stops the spinner.
     */
    public void refreshMyReservations() {
        B2Application.getApi().getResourceService().listMyReservations(DateUtils.convertDateToString(new Date(), "yyyy-MM-dd")).enqueue(new Callback<Collection<MyReservation>>() {
            @Override
            public void onResponse(Call<Collection<MyReservation>> call, Response<Collection<MyReservation>> response) {
                if (response.isSuccessful()) {
                    configAdapters(response.body().getItems());
                    if (mSwipe != null) {
                        mSwipe.setRefreshing(false);
                    }
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<Collection<MyReservation>> call, Throwable t) {
                handleErrorRetry(t);
            }
        });
    }

    /**
     * A null or empty list, or a destroyed view, takes the first branch, and the empty message
     * appears only while both views exist. A non-empty list replaces the adapter contents, and the
     * click listener is set again on every load.
     */
    private void configAdapters(List<MyReservation> items) {
        if (items == null || items.isEmpty() || mList == null) {
            if (emptyView != null && mList != null) {
                emptyView.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }
        } else {
            mList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setList(items);
            adapter.setOnItemClickListener(new MyReservationsAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    actionSelected(position);
                }
            });
        }
    }

    /**
     * Both 401 and 403 lead to logoutIfNeeded, always with the "401" argument; a toast comes first
     * only when the HTTP reason phrase is exactly "Inactive". Any other status shows a snackbar
     * whose retry calls refreshMyReservations.
     */
    public void handleErrorResponse(Response response) {
        if (mSwipe != null) {
            mSwipe.setRefreshing(false);
        }
        if (response.code() == 401 || response.code() == 403) {
            if (response.message().equals("Inactive")) {
                Toast.makeText(getContext(), getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
            }
            B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
        } else if (mSwipe != null) {
            // Snackbar.make needs a non-null view, so nothing is shown once the view is gone.
            Snackbar.make(mSwipe, getString(R.string.message_error_list_view),
                    Snackbar.LENGTH_LONG).setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshMyReservations();
                }
            }).show();
        }
    }

    /**
     * Handles failures that have no HTTP response. The throwable is logged when present, and the
     * spinner stop and retry snackbar happen only while the view exists.
     */
    public void handleErrorRetry(Throwable t) {
        if (t != null) {
            ErrorManager.getInstance().log("ContactsFragment", t.getMessage(), t);
        }
        if (mSwipe != null) {
            mSwipe.setRefreshing(false);
            Snackbar.make(mSwipe, getString(R.string.message_error_list_view),
                    Snackbar.LENGTH_LONG).setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshMyReservations();
                }
            }).show();
        }
    }
}
