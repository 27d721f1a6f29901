/*
 * Shows the message list in a ListView with pull-to-refresh and opens a tapped message in
 * MessageViewerActivity_. initFragment wires the list, empty view, adapter and refresh handler and
 * starts the spinner, so the view fields must be bound before it runs. Each resume fetches the
 * list again through the message service, and a successful reply replaces the adapter contents. An
 * error or a failure stops the spinner and offers a retry; a 401 instead goes to the session
 * handler.
 */
package br.com.dalrevo.b2news.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.MessageViewerActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.adapter.MessageListAdapter;
import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.MessageList;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListFragment
        extends Fragment {

    private static final String TAG = "MessageListFragment";

    ListView mList;

    View emptyView;

    protected MessageListAdapter mAdapter;

    SwipeRefreshLayout mSwipe;

    /**
     * mList, emptyView, mSwipe, mAdapter and application must all be set before this is called.
     */
    protected void initFragment() {
        application.registerContentEvent(TAG, getString(R.string.message_list_viewed), "message_list");
        mList.setEmptyView(emptyView);
        mList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                MessageList item = (MessageList)mAdapter.getItem(pos);
                // The item id is a string parsed to int for the "messageId" extra; a non-numeric
                // id throws NumberFormatException.
                MessageViewerActivity_.intent(getContext()).extra("messageId", Integer.parseInt(item.getId())).start();
            }
        });
        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mAdapter.init(getActivity());
        mList.setAdapter(mAdapter);
        mSwipe.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshMessageList();
                    }
                }
        );

        // The call is posted, so the spinner is turned on after the current setup returns rather
        // than during it.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume reloads the list when the user returns from the viewer.
        refreshMessageList();
    }

    B2Application application;

    protected int mCategoryId = 0;

    public void refreshMessageList() {
        B2Application.getApi().getMessageService().listMessages().enqueue(new Callback<Collection<MessageList>>() {
            @Override
            public void onResponse(Call<Collection<MessageList>> call, Response<Collection<MessageList>> response) {
                if (response.isSuccessful()) {
                    // The whole list is replaced rather than merged, and notifyDataSetChanged
                    // redraws the rows.
                    mAdapter.setList(response.body().getItems());
                    mAdapter.notifyDataSetChanged();
                    // mSwipe becomes null once the view is destroyed, and the reply can arrive
                    // after that.
                    if (mSwipe != null) {
                        mSwipe.setRefreshing(false);
                    }
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<Collection<MessageList>> call, Throwable t) {
                handleErrorRetry(t);
            }
        });
    }

    public void handleErrorResponse(Response response) {
        mSwipe.setRefreshing(false);
        // On a 401 no retry is offered. An "Inactive" status message adds a toast first, then
        // logoutIfNeeded handles the session.
        if (response.code() == 401) {
            if (response.message().equals("Inactive")) {
                Toast.makeText(getContext(), getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
            }
            B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
        } else {
            Snackbar.make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refreshMessageList();
                        }
                    }).show();
        }
    }

    /**
     * This handles transport failures, where no response arrived. The throwable is logged when
     * present, then the same retry snackbar is shown.
     */
    public void handleErrorRetry(Throwable t) {
        if (t != null) {
            ErrorManager.getInstance().log("ContactsFragment", t.getMessage(), t);
        }
        mSwipe.setRefreshing(false);
        Snackbar.make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshMessageList();
                    }
                }).show();
    }

}
