/*
 * Shows the user's notifications in a pull-to-refresh list, opens the screen each notification
 * points to, and marks notifications as read through the notification service. A subclass assigns
 * application, mAdapter and the view fields, then calls initFragment once the view exists.
 * initFragment wires the item-click, refresh and mark-all handlers, and onResume loads the list
 * through refreshNotifications. Every request is asynchronous through Retrofit's enqueue, and the
 * list callbacks check mSwipe for null because the view fields can be cleared before a response
 * arrives. A failed load ends the refresh indicator and then either runs the logout check on 401
 * or offers a retry snackbar.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.EventActivity_;
import br.com.dalrevo.b2news.activities.ForumPostViewerActivity_;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.MessageViewerActivity_;
import br.com.dalrevo.b2news.activities.NewsActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.adapter.NotificationAdapter;
import br.com.dalrevo.b2news.rest.model.Notification;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationListFragment extends Fragment {

    private static final String TAG = NotificationListFragment.class.getSimpleName();

    /**
     * Defaults to 0 when no argument sets it; a subclass may overwrite it from the fragment
     * arguments.
     */
    protected int mCategoryId=0;
    /**
     * These fields are package-private so the subclass in this package can assign the views and
     * services.
     */
    ListView mList;
    View emptyView;
    protected NotificationAdapter mAdapter;
    SwipeRefreshLayout mSwipe;
    B2Application application;

    Button fragment_notification_list__button_markasread;

    /**
     * Precondition: application, mAdapter and every view field are already assigned, since each is
     * dereferenced here without a null check.
     */
    protected void initFragment() {
        application.registerContentEvent(TAG, getString(R.string.event_description_notification_list_fragment), "notification");
        mList.setEmptyView(emptyView);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips clicks that arrive after the fragment is detached, when there is no
                // context to start an activity from.
                if(getContext() == null) return;
                final Notification.NotificationBean.Notifications notification = (Notification.NotificationBean.Notifications) mAdapter.getItem(position);
                // The first non-null target wins, in the order news, event, message, forum post,
                // page. For example, a description with newsId "12" and eventId "3" opens the news
                // screen with news_id 12. The id strings are parsed to int for the extras.
                if(notification.getDescription().getNewsId() != null){
                    NewsActivity_.intent(getContext()).extra("news_id" , Integer.parseInt(notification.getDescription().getNewsId())).start();
                }else if(notification.getDescription().getEventId() != null){
                    EventActivity_.intent(getContext()).extra("event_id" , Integer.parseInt(notification.getDescription().getEventId())).start();
                }else if(notification.getDescription().getMessageId() != null){
                    MessageViewerActivity_.intent(getContext()).extra("messageId" , Integer.parseInt(notification.getDescription().getMessageId())).start();
                }else if(notification.getDescription().getPostId() != null){
                    ForumPostViewerActivity_.intent(getContext()).extra("post_id" , Integer.parseInt(notification.getDescription().getPostId())).start();
                }else if(notification.getDescription().getPage() != null) {
                    // The page case casts the host to MainActivity, so it requires that activity
                    // as host.
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).loadPage("", notification.getDescription().getPage());
                    }
                }
                // The notification is marked read whether or not a target matched above, and
                // separately from the screen being opened.
                B2Application.getApi().getNotificationService().readNotification(notification.getNotificationuserId()).enqueue(new Callback<Notification.NotificationBean.Notifications>() {
                    @Override
                    public void onResponse(@NonNull Call<Notification.NotificationBean.Notifications> call, @NonNull Response<Notification.NotificationBean.Notifications> response) {
                        if(response.isSuccessful()){
                            // Only the clicked item's read date is updated locally, and the
                            // adapter is redrawn without reloading the whole list.
                            notification.setReadDate(response.body().getReadDate());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Notification.NotificationBean.Notifications> call, @NonNull Throwable t) {
                        ErrorManager.getInstance().show(getContext(), TAG, getString(R.string.message_error_unknown), t);
                    }
                });
            }
        });
        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mAdapter.init(getActivity());
        mList.setAdapter(mAdapter);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNotifications();
            }
        });
        // Posting to the view's queue switches the indicator on after the current setup step;
        // refreshNotifications, started in onResume, turns it off again on success or error.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });
        fragment_notification_list__button_markasread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();
                // The progress dialog is dismissed on success, on an error response and on failure
                // alike.
                B2Application.getApi().getNotificationService().readAllNotifications().enqueue(new Callback<Notification>() {
                    @Override
                    public void onResponse(@NonNull Call<Notification> call, @NonNull Response<Notification> response) {
                        if (!response.isSuccessful()) {
                            ErrorManager.getInstance().show(getContext(), TAG, response);
                        }else{
                            // On success the list is reloaded from the server, and
                            // MainActivity.loadUserInfo runs when a host activity is present.
                            refreshNotifications();
                            if(getActivity() != null) {
                                ((MainActivity) getActivity()).loadUserInfo();
                            }
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(@NonNull Call<Notification> call, @NonNull Throwable t) {
                        ErrorManager.getInstance().show(getContext(), TAG, t);
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen always reloads the list; on first
        // display this comes after initFragment, which ran when the view was created.
        refreshNotifications();
    }

    public void refreshNotifications(){
        B2Application.getApi().getNotificationService().listNotifications().enqueue(new Callback<Notification>() {
            @Override
            public void onResponse(@NonNull Call<Notification> call, @NonNull Response<Notification> response) {
                if (response.isSuccessful()) {
                    // Replaces the adapter's whole list with the embedded list from the response
                    // body.
                    mAdapter.setList(response.body().get_embedded().getList());
                    mAdapter.notifyDataSetChanged();
                    // mSwipe is null once the view is destroyed, so a late response skips the
                    // indicator.
                    if(mSwipe != null) {
                        mSwipe.setRefreshing(false);
                    }
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Notification> call, Throwable t) {
                handleErrorRetry(t);
            }
        });
    }

    public void handleErrorResponse(Response response){
        if (mSwipe != null) mSwipe.setRefreshing(false);
        // A 401 ends in the logout check rather than a retry, and the extra toast appears only
        // when the status message is exactly "Inactive". Any other code shows the retry snackbar,
        // but only while the view exists.
        if (401 == response.code()) {
            if (response.message().equals("Inactive")) {
                Toast.makeText(getContext(), getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
            }
            B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
        } else if (mSwipe != null) {
            Snackbar snackbar = Snackbar
                    .make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refreshNotifications();
                        }
                    });
            snackbar.show();
        }
    }

    /**
     * Called for network failures with no HTTP response. It logs the throwable when one is given,
     * then offers a retry while the view is there.
     */
    public void handleErrorRetry(Throwable t){
        if(t!=null){
            ErrorManager.getInstance().log(TAG, t.getMessage(), t);
        }

        // Logging happens before this check, so failures that arrive after the view is gone are
        // still logged.
        if (mSwipe == null) return;
        mSwipe.setRefreshing(false);
        Snackbar snackbar = Snackbar
                .make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshNotifications();
                    }
                });
        snackbar.show();
    }
}
