/*
 * Loads the signed-in user's chats, keeps only the group ones and lists them; tapping a row swaps
 * the screen for that chat's messages. The fields bound in initComponent are used by
 * initListeners, the network callbacks and the loading and retry helpers, so initComponent has to
 * run before any of them. A swipe, the retry action and a successful group creation all go back
 * through requestGroups. Each run of requestGroups rebuilds the list from scratch. A 401 on the
 * list hands off to the session handler's logoutIfNeeded. Other list errors end in a retry
 * snackbar, while creation errors go to ErrorManager.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.adapter.ChatConversationAdapter;
import br.com.dalrevo.b2news.models.Conversation;
import br.com.dalrevo.b2news.models.base.AbstractFragment;
import br.com.dalrevo.b2news.rest.request.CreateChatRequest;
import br.com.dalrevo.b2news.rest.response.ChatsResponse;
import br.com.dalrevo.b2news.rest.response.CreateChatResponse;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's group chats; a tap opens one, and the new-group button creates one.
 */
public class ConversationsGroupFragment extends AbstractFragment {

    /**
     * Tag passed to every ErrorManager call in this fragment.
     */
    private static final String TAG = "ConversationsGroup";

    /**
     * The four view fields stay null until initComponent binds them from the layout set in the
     * constructor.
     */
    private Button fragment_chat_groups__button_new = null;
    private SwipeRefreshLayout fragment_chat_groups__swiperefresh_refresh = null;
    private RecyclerView fragment_chat_groups__recyclerview_list = null;
    private TextView fragment_chat_groups__nodata = null;

    /**
     * Only stores the layout resource in the inherited layoutId; the ids looked up in
     * initComponent come from that layout.
     */
    public ConversationsGroupFragment() {
        this.layoutId = R.layout.fragment_chat_groups;
    }

    public static ConversationsGroupFragment newInstance() {
        return new ConversationsGroupFragment();
    }

    @Override
    protected void initComponent(View v, Bundle savedInstanceState) {
        fragment_chat_groups__button_new = v.findViewById(R.id.fragment_chat_groups__button_new);
        fragment_chat_groups__swiperefresh_refresh = v.findViewById(R.id.fragment_chat_groups__swiperefresh_refresh);
        fragment_chat_groups__recyclerview_list = v.findViewById(R.id.fragment_chat_groups__recyclerview_list);
        fragment_chat_groups__nodata = v.findViewById(R.id.fragment_chat_groups__nodata);

        fragment_chat_groups__swiperefresh_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        // A RecyclerView lays out no rows without a layout manager, so this must be set before an
        // adapter arrives.
        fragment_chat_groups__recyclerview_list.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initListeners() {
        fragment_chat_groups__swiperefresh_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe re-runs the same full request; nothing is appended to the old list.
                requestGroups();
            }
        });
        fragment_chat_groups__button_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewGroup();
            }
        });
    }

    @Override
    protected void initData() {
        requestGroups();
    }

    /**
     * Starts the spinner, then asks for every chat of the session's user id. A 2xx response goes
     * to showGroups, a 401 to logoutIfNeeded, and any other code or a network failure to
     * showRetry.
     */
    private void requestGroups() {
        showLoadingView(true);
        B2Application.getApi().getChatService().getUserChats(B2Application.getSessionHandler().getUserId()).enqueue(new Callback<ChatsResponse>() {
            @Override
            public void onResponse(Call<ChatsResponse> call, Response<ChatsResponse> response) {
                // Stopped before branching, so every outcome clears the spinner.
                showLoadingView(false);
                if (response.isSuccessful()) {
                    // Assumes a successful response always has a body.
                    showGroups(response.body().getChats());
                } else if (response.code() == 401) {
                    B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
                } else {
                    showRetry();
                }
            }

            @Override
            public void onFailure(Call<ChatsResponse> call, Throwable t) {
                // The failure is only logged here; the user sees the retry snackbar.
                ErrorManager.getInstance().log(TAG, t.getMessage(), t);
                showLoadingView(false);
                showRetry();
            }
        });
    }

    /**
     * Filters chats by type "G", ignoring case. For example, types "G", "P", "g" keep two rows. A
     * null type compares as not equal, so it is skipped.
     */
    private void showGroups(List<Conversation> chats) {
        List<Conversation> groups = new ArrayList<>();
        for (Conversation c : chats) {
            if ("G".equalsIgnoreCase(c.getType())) {
                groups.add(c);
            }
        }
        // With no groups, the no-data text shows above an empty list; otherwise it is hidden.
        fragment_chat_groups__nodata.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter each time replaces the previous list rather than merging into it.
        ChatConversationAdapter adapter = new ChatConversationAdapter(getContext(), groups);
        adapter.setOnItemClickListener(new ChatConversationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Conversation obj) {
                replaceFragment(ChatConversationsMessagesFragment.newInstance(obj));
            }
        });
        fragment_chat_groups__recyclerview_list.setAdapter(adapter);
    }

    private void showNewGroup() {
        // The dialog calls back with its own Dialog and the request it built, so createGroup can
        // close it later.
        ChatNewGroupFragment dialogFragment = ChatNewGroupFragment.newInstance(new ChatNewGroupFragment.IOnClickCreateChat() {
            @Override
            public void onClickCreateChat(Dialog dialog, CreateChatRequest createChatRequest) {
                createGroup(dialog, createChatRequest);
            }
        });
        dialogFragment.show(getActivity().getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    /**
     * The dialog stays open until the portal has created the group.
     */
    private void createGroup(final Dialog dialog, CreateChatRequest request) {
        // On success, closes the dialog and reloads so the new group appears. On an error response
        // or a failure, the message goes to ErrorManager and nothing retries automatically.
        B2Application.getApi().getChatService().postCreateChat(request).enqueue(new Callback<CreateChatResponse>() {
            @Override
            public void onResponse(Call<CreateChatResponse> call, Response<CreateChatResponse> response) {
                if (response.isSuccessful()) {
                    dialog.dismiss();
                    requestGroups();
                } else {
                    ErrorManager.getInstance().show(getContext(), TAG, response);
                }
            }

            @Override
            public void onFailure(Call<CreateChatResponse> call, Throwable t) {
                ErrorManager.getInstance().show(getContext(), TAG, t);
            }
        });
    }

    /**
     * Posting defers setRefreshing to the view's message queue on the UI thread instead of running
     * it inline.
     */
    private void showLoadingView(final boolean show) {
        fragment_chat_groups__swiperefresh_refresh.post(new Runnable() {
            @Override
            public void run() {
                fragment_chat_groups__swiperefresh_refresh.setRefreshing(show);
            }
        });
    }

    private void showRetry() {
        // Nothing to show once the screen is gone.
        if (getView() == null) return;
        // The snackbar's retry action runs requestGroups again, which restarts the spinner.
        Snackbar.make(fragment_chat_groups__swiperefresh_refresh, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestGroups();
                    }
                })
                .show();
    }

    /**
     * Hides the fragment currently in the container, replaces it with the new one, and records the
     * step on the back stack under the new fragment's canonical class name.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container));
        transaction.replace(R.id.activity_signup__framelayout_fragment_container, fragment);
        transaction.addToBackStack(fragment.getClass().getCanonicalName());
        transaction.commit();
        // Runs the commit at once instead of leaving it queued.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }
}
