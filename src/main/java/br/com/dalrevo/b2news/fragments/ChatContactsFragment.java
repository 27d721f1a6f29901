/*
 * Lists the company's users and opens a direct chat with the one chosen. The AbstractFragment
 * hooks bind the views, attach the pull-to-refresh listener and start the first request.
 * requestContacts fetches the users and hands them to showContacts, which builds a fresh adapter
 * or shows the no-data text. A 401 ends the session, and other failures offer a retry snackbar.
 * sendMessage posts a chat of type "D" with the chosen user as participant and, when the reply
 * contains a chat, replaces this screen with that conversation on the back stack.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.adapter.ChatContactsAdapter;
import br.com.dalrevo.b2news.models.base.AbstractFragment;
import br.com.dalrevo.b2news.models.enums.EnumEditMode;
import br.com.dalrevo.b2news.rest.model.User;
import br.com.dalrevo.b2news.rest.request.CreateChatRequest;
import br.com.dalrevo.b2news.rest.response.CreateChatResponse;
import br.com.dalrevo.b2news.rest.response.UsersResponse;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The company's users; a tap (or the message button) opens the direct chat with one. It shares
 * the contact picker's layout, whose button bars stay hidden here.
 */
public class ChatContactsFragment extends AbstractFragment {

    /**
     * Tag passed to ErrorManager for logs and error messages from this screen.
     */
    private static final String TAG = "ChatContactsFragment";

    /**
     * Kept in a plain field, not in the arguments bundle, so a fragment recreated by the system
     * through the no-argument constructor has it null.
     */
    private EnumEditMode enumEditMode = null;

    private SwipeRefreshLayout fragment_chat_contacts__swiperefresh_refresh = null;
    private RecyclerView fragment_chat_contacts__recyclerview_list = null;
    private TextView fragment_chat_contacts__textview_nodata = null;

    public ChatContactsFragment() {
        // Sets the inherited layoutId to this screen's layout.
        this.layoutId = R.layout.fragment_chat_contacts;
    }

    /**
     * A null mode lists the contacts without selection.
     */
    public static ChatContactsFragment newInstance(EnumEditMode enumEditMode) {
        ChatContactsFragment fragment = new ChatContactsFragment();
        fragment.enumEditMode = enumEditMode;
        return fragment;
    }

    @Override
    protected void initComponent(View v, Bundle savedInstanceState) {
        fragment_chat_contacts__swiperefresh_refresh = v.findViewById(R.id.fragment_chat_contacts__swiperefresh_refresh);
        fragment_chat_contacts__recyclerview_list = v.findViewById(R.id.fragment_chat_contacts__recyclerview_list);
        fragment_chat_contacts__textview_nodata = v.findViewById(R.id.fragment_chat_contacts__textview_nodata);

        // Colours of the pull-to-refresh spinner, which also serves as the loading indicator for
        // every request here.
        fragment_chat_contacts__swiperefresh_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        // Vertical list, one row per user.
        fragment_chat_contacts__recyclerview_list.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initListeners() {
        // Pulling down reloads the whole list.
        fragment_chat_contacts__swiperefresh_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestContacts();
            }
        });
    }

    @Override
    protected void initData() {
        // The list is loaded when the data hook runs, not only after a pull.
        requestContacts();
    }

    private void requestContacts() {
        showLoadingView(true);
        // The users request is sent with an empty string argument. On success, the list inside the
        // reply's embedded object is what is displayed.
        B2Application.getApi().getUsersService().getUsers("").enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                // The spinner is stopped before branching, so it stops whatever the outcome.
                showLoadingView(false);
                if (response.isSuccessful()) {
                    // A missing embedded object becomes null, which showContacts treats like an
                    // empty list.
                    showContacts(response.body().getEmbedded() == null ? null : response.body().getEmbedded().getUser());
                } else if (response.code() == 401) {
                    // A 401 clears the session and restarts at the splash.
                    B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
                } else {
                    // Any other HTTP error offers a retry rather than clearing what is on screen.
                    showRetry();
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                // The failure is logged and then handled like an HTTP error, with a retry
                // snackbar.
                ErrorManager.getInstance().log(TAG, t.getMessage(), t);
                showLoadingView(false);
                showRetry();
            }
        });
    }

    private void showContacts(List<User> users) {
        // null and empty both hide the list and show the no-data text.
        if (users == null || users.isEmpty()) {
            fragment_chat_contacts__recyclerview_list.setVisibility(View.GONE);
            fragment_chat_contacts__textview_nodata.setVisibility(View.VISIBLE);
            return;
        }
        fragment_chat_contacts__textview_nodata.setVisibility(View.GONE);
        fragment_chat_contacts__recyclerview_list.setVisibility(View.VISIBLE);
        // A new adapter on every load, so a refresh replaces the rows instead of appending. The
        // edit mode comes from newInstance.
        ChatContactsAdapter adapter = new ChatContactsAdapter(getContext(), users);
        adapter.setEditMode(enumEditMode);
        // A row tap and the row's message option both lead to sendMessage.
        adapter.setOnItemClickListener(new ChatContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, User contact) {
                sendMessage(contact);
            }
        });
        adapter.setChatContactsAdapterOptions(new ChatContactsAdapter.IChatContactsAdapterOptions() {
            @Override
            public void onSelectSeeProfileDetails(int position, User item) {
                // There is no profile screen
            }

            @Override
            public void onSelectSendMessage(User item) {
                sendMessage(item);
            }
        });
        fragment_chat_contacts__recyclerview_list.setAdapter(adapter);
    }

    /**
     * Opens the direct chat with the user; the portal gives back the existing one if there is one.
     */
    private void sendMessage(User item) {
        // The refresh spinner doubles as the indicator while the chat is being created.
        showLoadingView(true);
        CreateChatRequest request = new CreateChatRequest();
        request.setTitle(item.getName());
        // "D" marks a direct chat. The conversation screen shows participant controls only for
        // type "G".
        request.setType("D");
        // The tapped user is the only id sent.
        List<Integer> ids = new ArrayList<>();
        ids.add(item.getId());
        request.setParticipants(ids);
        B2Application.getApi().getChatService().postCreateChat(request).enqueue(new Callback<CreateChatResponse>() {
            @Override
            public void onResponse(Call<CreateChatResponse> call, Response<CreateChatResponse> response) {
                showLoadingView(false);
                // A successful reply without a chat only stops the spinner, because neither branch
                // runs.
                if (response.isSuccessful() && response.body().getChat() != null) {
                    replaceFragment(ChatConversationsMessagesFragment.newInstance(response.body().getChat()));
                } else if (!response.isSuccessful()) {
                    // HTTP errors from chat creation are shown through ErrorManager, with no retry
                    // snackbar.
                    ErrorManager.getInstance().show(getContext(), TAG, response);
                }
            }

            @Override
            public void onFailure(Call<CreateChatResponse> call, Throwable t) {
                showLoadingView(false);
                ErrorManager.getInstance().show(getContext(), TAG, t);
            }
        });
    }

    private void showLoadingView(final boolean show) {
        // Posted to the view's queue so the change applies after any pending layout pass, for
        // example when the first request starts while the screen is still being set up.
        fragment_chat_contacts__swiperefresh_refresh.post(new Runnable() {
            @Override
            public void run() {
                fragment_chat_contacts__swiperefresh_refresh.setRefreshing(show);
            }
        });
    }

    private void showRetry() {
        // Nothing to show once the screen is gone.
        if (getView() == null) return;
        // The action repeats requestContacts.
        Snackbar.make(fragment_chat_contacts__swiperefresh_refresh, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestContacts();
                    }
                })
                .show();
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment currently in the container is hidden before being replaced.
        transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container));
        transaction.replace(R.id.activity_signup__framelayout_fragment_container, fragment);
        // The back stack entry is named after the new fragment's class, so back returns to this
        // list.
        transaction.addToBackStack(fragment.getClass().getCanonicalName());
        transaction.commit();
        // Runs the commit now rather than on a later main-loop pass, so the conversation is in
        // place when this method returns.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }
}
