/*
 * Shows one message's text and its thread of replies for the id in msg_id. initFragment runs once
 * the view fields are bound. It fetches the message body, marks the message as read, attaches the
 * reply adapter and swipe-to-refresh, and makes the reply button hand off to
 * MessageViewerActivity. refreshMessageList runs from onResume, from a swipe and from snackbar
 * retry actions. Its callback either fills the adapter or passes the failure to
 * handleErrorResponse or handleErrorRetry. initFragment must run before refreshMessageList,
 * because it is the only place serviceReply is assigned.
 */
package br.com.dalrevo.b2news.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.MessageViewerActivity;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.adapter.MessageReplyAdapter;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.MessageDetails;
import br.com.dalrevo.b2news.rest.model.MessageParentReply;
import br.com.dalrevo.b2news.rest.service.MessageReplyService;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageDetailsFragment extends Fragment {

    private static final String TAG = "MessageDetailsFragment";

    /**
     * Reply list adapter, supplied from outside this class. initFragment initialises it with the
     * activity before handing it to mList.
     */
    protected MessageReplyAdapter mAdapter;

    /**
     * Id of the message whose details and replies are requested. It is read by getMessage,
     * setMessageAsRead and refreshMessageList, so it must be set before initFragment runs.
     */
    protected int msg_id;

    ListView mList;

    View emptyView;

    SwipeRefreshLayout mSwipe;

    TextView message;

    View fragment_new_message;

    Button message_detail_new;

    B2Application application;

    /**
     * Expects every view field and the adapter to be set already. serviceReply is assigned before
     * setMessageAsRead, which dereferences it.
     */
    protected void initFragment(){
        application.registerContentEvent(TAG, getString(R.string.message_details_viewed), "message_details");
        serviceReply = B2Application.getApi().getMessageReplyService();

        // Styling runs before the network calls, so the reply button is coloured even while the
        // message is still loading.
        applyStyle();

        getMessage();

        setMessageAsRead();

        // The list shows emptyView on its own whenever the adapter reports no rows.
        mList.setEmptyView(emptyView);

        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // The adapter must be initialised before setAdapter, because the list may query it at
        // once.
        mAdapter.init(getActivity());
        mList.setAdapter(mAdapter);

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMessageList();
            }
        });

        // Show the refresh indicator on first load
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                // The call is posted to the view's queue instead of made directly, so it runs
                // after setup returns. The indicator is cleared only in refreshMessageList's
                // callbacks.
                mSwipe.setRefreshing(true);
            }
        });

        // new message click
        message_detail_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is null once the fragment is detached. The cast requires the host
                // to be a MessageViewerActivity.
                if(getActivity() != null){
                    ((MessageViewerActivity) getActivity()).loadMessageReply();
                }
            }
        });

    }

    /**
     * With no Appearance in the company config, the button keeps its layout colours. Otherwise
     * both strings must be colours that Color.parseColor accepts, such as "#RRGGBB".
     */
    private void applyStyle() {
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        if (appearance == null) {
            return;
        }
        int colorBg = Color.parseColor(appearance.getColorActionButtonBg());
        int colorText = Color.parseColor(appearance.getColorActionButtonText());

        message_detail_new.setBackgroundColor(colorBg);
        message_detail_new.setTextColor(colorText);

    }

    /**
     * Fills the message text and hides the reply section when the server sends allowReply exactly
     * "0". Any other value, such as "1", leaves the section visible. Unsuccessful HTTP responses
     * are ignored without feedback.
     */
    private void getMessage() {
        B2Application.getApi().getMessageService().getMessage(msg_id).enqueue(new Callback<MessageDetails>() {

            @Override
            public void onResponse(Call<MessageDetails> call, Response<MessageDetails> response) {
                if(response.isSuccessful()){
                    // The view fields are null after the view is destroyed, so a late answer must
                    // not touch them.
                    if(message != null){
                        message.setText(response.body().getMessage());
                    }
                    if(fragment_new_message != null && response.body().getAllowReply().contentEquals("0")){
                        fragment_new_message.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(Call<MessageDetails> call, Throwable e) {
                // getContext() is null once the fragment is detached, and the error dialog needs a
                // context.
                if (getContext() == null) return;
                ErrorManager.getInstance().show(getContext(), TAG,
                        getString(R.string.message_error_unknown), e);
            }
        });
    }


    /**
     * Assigned in initFragment and used by both setMessageAsRead and refreshMessageList.
     */
    private MessageReplyService serviceReply;

    /**
     * Fire-and-forget: both callbacks are empty, so success or failure of the read mark has no
     * effect on the screen.
     */
    private void setMessageAsRead() {
        serviceReply.setMessageAsRead(msg_id).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads replies each time the fragment returns to the foreground, for example after a
        // reply has been written.
        refreshMessageList();
    }

    public void refreshMessageList() {
        serviceReply.listMessages(msg_id).enqueue(new Callback<MessageParentReply>() {
            @Override
            public void onResponse(Call<MessageParentReply> call, Response<MessageParentReply> response) {
                // The view may be gone by the time the answer arrives.
                if (mSwipe == null) return;
                if (response.isSuccessful()) {
                    // Replaces the adapter's whole list with the server's embedded reply list
                    // before the change is announced.
                    mAdapter.setList(response.body().get_embedded().getList());
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the count, one past the last index, which brings the newest reply
                    // at the end into view.
                    mList.smoothScrollToPosition(mAdapter.getCount());
                    // An empty list hides the swipe container; the first reply shows it again.
                    if (mAdapter.getCount() == 0) {
                        mSwipe.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        mSwipe.setVisibility(View.VISIBLE);
                    }
                    if (mSwipe != null) {
                        mSwipe.setRefreshing(false);
                    }
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<MessageParentReply> call, Throwable t) {
                handleErrorRetry(t);
            }
        });
    }

    /**
     * Stops the spinner. A 401 sends the user through the session handler's logout, with an extra
     * toast when the reason phrase is "Inactive". Any other status shows a snackbar whose Retry
     * action repeats refreshMessageList.
     */
    public void handleErrorResponse(Response response) {
        mSwipe.setRefreshing(false);
        if (response.code() == 401) {
            // message() is the HTTP reason phrase of the response, not a body field.
            if (response.message().equals("Inactive")) {
                Toast.makeText(getContext(), getString(R.string.message_inactive),
                        Toast.LENGTH_LONG).show();
            }
            B2Application.getSessionHandler().logoutIfNeeded(MessageDetailsFragment.this.getActivity(), "401");
        } else {
            Snackbar.make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG).setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshMessageList();
                }
            }).show();
        }
    }


    /**
     * Handles transport failures such as no network. It logs the throwable when one is given, then
     * offers the same Retry snackbar. It returns early once the view is gone, because mSwipe is
     * the snackbar's anchor.
     */
    public void handleErrorRetry(Throwable t) {
        if (t != null) {
            ErrorManager.getInstance().log("MainActivity", t.getMessage(), t);
        }
        if (mSwipe == null) return;
        mSwipe.setRefreshing(false);
        Snackbar.make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG).setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshMessageList();
            }
        }).show();
    }


}
