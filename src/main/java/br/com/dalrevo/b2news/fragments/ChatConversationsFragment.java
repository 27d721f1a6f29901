/*
 * Shows the signed-in user's direct conversations, keeping only entries whose type is "D", in a
 * pull-to-refresh list with search, an edit mode for deleting several conversations at once, and a
 * menu action that hands off to the host to start a new one. requestConversations clears
 * chatsResponse and fetches the list. initAdapter then filters it and builds a fresh adapter, or
 * shows the empty view. The button handlers read and change the selected flags of that same list.
 * Deletes run as separate asynchronous calls, and the list is reloaded once none is left selected.
 * Server and network failures end in a shared snackbar whose retry reloads the list.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.adapter.ChatConversationAdapter;
import br.com.dalrevo.b2news.models.Conversation;
import br.com.dalrevo.b2news.models.base.AbstractFragment;
import br.com.dalrevo.b2news.rest.response.ChatsResponse;
import br.com.dalrevo.b2news.util.ErrorManager;
import br.com.dalrevo.b2news.util.StringUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatConversationsFragment extends AbstractFragment{

    /**
     * Supplied by the host through newInstance; the "new" menu item forwards to it, and nothing
     * happens when it is null.
     */
    public interface IOnNewConversation {
        void onClickNewConversation();
    }
    private IOnNewConversation onNewConversation;

    private RelativeLayout fragment_chat_conversations_container = null;
    private TextView fragment_chat_conversations__nodata = null;
    private SwipeRefreshLayout fragment_chat_conversations__swiperefresh_refresh = null;
    private RecyclerView fragment_chat_conversations__recyclerview_list = null;
    private AppContext appContext = null;
    private ChatConversationAdapter adapter = null;

    private LinearLayout fragment_chat_conversations__linearlayout_edit_buttons_top = null;
    private Button fragment_chat_conversations__button_selectall = null;
    private Button fragment_chat_conversations__button_unselectall = null;

    private LinearLayout fragment_chat_conversations__linearlayout_edit_buttons_bottom = null;
    private Button fragment_chat_conversations__button_deleteall = null;
    private Button fragment_chat_conversations__button_cancel = null;

    /**
     * Null before the first load, while any reload is in flight, and after a failed load; every
     * button handler and hasMoreItemsToDelete treat null as "nothing to act on".
     */
    private ChatsResponse chatsResponse = null;

    public ChatConversationsFragment() {

        appContext = AppContext.getInstance();
        this.layoutId = R.layout.fragment_chat_conversations;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The callback is kept only in a field, not in the arguments bundle, so an instance built
     * through the no-argument constructor has no callback.
     */
    public static ChatConversationsFragment newInstance(IOnNewConversation onNewConversation) {
        ChatConversationsFragment fragment = new ChatConversationsFragment();
        fragment.onNewConversation = onNewConversation;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the search, new and edit
        // items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected void initComponent(View v, Bundle savedInstanceState) {
        this.fragment_chat_conversations_container = (RelativeLayout) v.findViewById(R.id.fragment_chat_conversations_container);
        this.fragment_chat_conversations__recyclerview_list = (RecyclerView) v.findViewById(R.id.fragment_chat_conversations__recyclerview_list);
        this.fragment_chat_conversations__swiperefresh_refresh = (SwipeRefreshLayout) v.findViewById(R.id.fragment_chat_conversations__swiperefresh_refresh);
        this.fragment_chat_conversations__nodata = (TextView) v.findViewById(R.id.fragment_chat_conversations__nodata);

        this.fragment_chat_conversations__linearlayout_edit_buttons_top = (LinearLayout) v.findViewById(R.id.fragment_chat_conversations__linearlayout_edit_buttons_top);
        this.fragment_chat_conversations__button_selectall = (Button) v.findViewById(R.id.fragment_chat_conversations__button_selectall);
        this.fragment_chat_conversations__button_unselectall = (Button) v.findViewById(R.id.fragment_chat_conversations__button_unselectall);

        this.fragment_chat_conversations__linearlayout_edit_buttons_bottom = (LinearLayout) v.findViewById(R.id.fragment_chat_conversations__linearlayout_edit_buttons_bottom);
        this.fragment_chat_conversations__button_deleteall = (Button) v.findViewById(R.id.fragment_chat_conversations__button_deleteall);
        this.fragment_chat_conversations__button_cancel = (Button) v.findViewById(R.id.fragment_chat_conversations__button_cancel);

        this.fragment_chat_conversations__swiperefresh_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        // This is the framework action bar, which may be absent, so the title is only set when one
        // exists.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.fragment_chat_title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initListeners() {

        fragment_chat_conversations__swiperefresh_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancel runs first so that edit mode ends, the edit bars hide and the selection
                // clears before the list is replaced.
                fragment_chat_conversations__button_cancel.callOnClick();
                requestConversations();
            }
        });

        fragment_chat_conversations__button_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // During a reload chatsResponse is null, so select-all does nothing until the new
                // list arrives.
                if (chatsResponse == null) {
                    return;
                }
                if (chatsResponse != null && chatsResponse.getChats().size() > 0) {
                    for (int idx = 0; idx < chatsResponse.getChats().size(); idx++) {
                        chatsResponse.getChats().get(idx).setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        fragment_chat_conversations__button_unselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatsResponse == null) {
                    return;
                }
                if (chatsResponse != null && chatsResponse.getChats().size() > 0) {
                    for (int idx = 0; idx < chatsResponse.getChats().size(); idx++) {
                        chatsResponse.getChats().get(idx).setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        fragment_chat_conversations__button_deleteall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatsResponse == null) {
                    return;
                }
                // Fires one delete request per selected conversation, all in parallel; the reload
                // comes from whichever success leaves none selected. With three selected, three
                // requests go out, the first two successes each clear their flag and still see a
                // selected one, and the third calls requestConversations.
                for (int idx = 0; idx < chatsResponse.getChats().size(); idx++) {
                    if (chatsResponse.getChats().get(idx).isSelected()) {
                        deleteConversations(chatsResponse.getChats().get(idx));
                    }
                }

                // The bars hide at once, before any delete has answered.
                fragment_chat_conversations__linearlayout_edit_buttons_top.setVisibility(View.GONE);
                fragment_chat_conversations__linearlayout_edit_buttons_bottom.setVisibility(View.GONE);
            }
        });

        fragment_chat_conversations__button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bars are hidden before the null check, so cancel also works while a reload
                // is in flight.
                fragment_chat_conversations__linearlayout_edit_buttons_top.setVisibility(View.GONE);
                fragment_chat_conversations__linearlayout_edit_buttons_bottom.setVisibility(View.GONE);

                if (chatsResponse == null) {
                    return;
                }
                for (int idx = 0; idx < chatsResponse.getChats().size(); idx++) {
                    chatsResponse.getChats().get(idx).setSelected(false);
                }

                // The adapter is only created when there are conversations to show
                if (adapter != null) {
                    adapter.setEditMode(false);
                }
            }
        });
    }

    private void requestConversations() {

        showLoadingView(true);

        // Clearing the list before the call makes the button handlers inert and makes
        // hasMoreItemsToDelete report false until the response arrives.
        this.chatsResponse = null;
        B2Application.getApi().getChatService().getUserChats(B2Application.getSessionHandler().getUserId()).enqueue(new Callback<ChatsResponse>() {
            @Override
            public void onResponse(Call<ChatsResponse> call, Response<ChatsResponse> response) {
                // A response that arrives after the view is gone is dropped, since initAdapter
                // touches views.
                if (getView() == null) return;

                if (response.isSuccessful()) {
                    chatsResponse = response.body();
                    initAdapter();
                } else {
                    handleErrorResponse(response);
                }

            }

            @Override
            public void onFailure(Call<ChatsResponse> call, Throwable t) {
                // handleErrorRetry does its own getView check, so no check is needed here.
                handleErrorRetry(t);
            }
        });
    }

    private void deleteConversations(final Conversation chat) {

        // Each delete is independent and has no view check of its own; failures go through the
        // same error handlers as the list load.
        B2Application.getApi().getChatService().deleteChat(chat.getId()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    // Clearing the flag marks this conversation as done, because the selected
                    // flags are the only record of deletes that are still outstanding.
                    chat.setSelected(false);
                    if (hasMoreItemsToDelete() == false) {
                        requestConversations();
                    }
                } else {
                    // A failed delete leaves its flag set, so hasMoreItemsToDelete keeps returning
                    // true for the other callbacks.
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                handleErrorRetry(t);
            }
        });
    }

    @Override
    protected void initData() {
        requestConversations();
    }

    private void initAdapter() {
        showLoadingView(false);

        // Filtering runs before the emptiness check, so a response that holds only non-"D" entries
        // shows the no-data view.
        discardGroupChats();

        if (this.chatsResponse == null || this.chatsResponse.getChats() == null || this.chatsResponse.getChats().size() <= 0) {
            fragment_chat_conversations__recyclerview_list.setVisibility(View.GONE);
            fragment_chat_conversations__nodata.setVisibility(View.VISIBLE);
        } else {
            fragment_chat_conversations__nodata.setVisibility(View.GONE);
            fragment_chat_conversations__recyclerview_list.setVisibility(View.VISIBLE);

            // A new adapter is built on every successful load; row clicks open the message screen
            // for the clicked item.
            adapter = new ChatConversationAdapter(getContext(), this.chatsResponse.getChats());
            adapter.setOnItemClickListener(new ChatConversationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position, Conversation obj) {
                    actionSelected(position);
                }
            });
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

            // This tells the RecyclerView that adapter changes do not alter its own size.
            fragment_chat_conversations__recyclerview_list.setHasFixedSize(true);
            fragment_chat_conversations__recyclerview_list.setLayoutManager(layoutManager);
            fragment_chat_conversations__recyclerview_list.setAdapter(adapter);
        }
    }

    /**
     * Removes entries in place from the response list, so later handlers see only the kept items.
     */
    private void discardGroupChats() {

        if (this.chatsResponse == null || this.chatsResponse.getChats() == null) {
            return;
        }

        // Remove as conversas em grupo
        Iterator<Conversation> it = this.chatsResponse.getChats().iterator();
        // Iterator.remove is the way to delete while iterating without a
        // ConcurrentModificationException; types "D", "G", "d" leave "D" and "d".
        while (it.hasNext()) {
            if (!it.next().getType().equalsIgnoreCase("D")) {
                it.remove();
            }
        }
    }

    private void actionSelected(int position) {
        // The conversation is taken from the adapter at the clicked position and passed to the
        // message fragment, which replaces this screen.
        replaceFragment(ChatConversationsMessagesFragment.newInstance(adapter.getItem(position)));
    }

    private void showLoadingView(final boolean show) {
        // The change is posted to the view's message queue rather than applied directly.
        fragment_chat_conversations__swiperefresh_refresh.post(new Runnable() {
            @Override
            public void run() {
                fragment_chat_conversations__swiperefresh_refresh.setRefreshing(show);
            }
        });
    }

    public void handleErrorResponse(final Response response) {
        // The spinner stops before the view check, so it never stays spinning after an error.
        showLoadingView(false);
        if (getView() == null) return;

        // On 401 the activity is finished whatever the message is; the toast appears only when the
        // message is exactly "Inactive".
        if (response.code() == 401) {
            if (response.message().equals("Inactive")) {
                Toast.makeText(getContext(), getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
            }

            getActivity().finish();
            return;
        }

        // Every other error code, including a failed delete, offers a retry that reloads the whole
        // list.
        Snackbar.make(fragment_chat_conversations__swiperefresh_refresh, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatConversationsFragment.this.requestConversations();
                    }
                })
                .show();
    }

    public void handleErrorRetry(Throwable t) {

        if (t != null) {
            // The log call is made only when a throwable is present; the spinner and snackbar
            // follow either way.
            ErrorManager.getInstance().log("ContactsFragment", t.getMessage(), t);
        }

        showLoadingView(false);
        if (getView() == null) return;
        Snackbar.make(fragment_chat_conversations__swiperefresh_refresh, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatConversationsFragment.this.requestConversations();
                    }
                })
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_chat_conversations, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_chat_conversations_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) searchItem.getActionView();


        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // The inner text field is looked up by its appcompat id so its text and hint can be
        // recolored white; the null check covers a layout without that id.
        EditText txtSearch = ((EditText)searchView.findViewById(androidx.appcompat.R.id.search_src_text));
        if (txtSearch != null) {
            txtSearch.setTextColor(getResources().getColor(R.color.white));
            txtSearch.setHintTextColor(getResources().getColor(R.color.white));
        }
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Do nothing
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is only created when there are conversations to show
                if (adapter == null) {
                    return false;
                }
                // Empty or null text passes null to the filter instead of the text.
                if (!StringUtils.isNullOrEmpty(newText)) {
                    adapter.getFilter().filter(newText);
                } else {
                    adapter.getFilter().filter(null);
                }
                // Returning false leaves the SearchView's own default handling in place.
                return false;
            }
        });

        MenuItem newItem = menu.findItem(R.id.menu_chat_conversations_new);
        newItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                newConversation();
                return false;
            }
        });

        MenuItem editItem = menu.findItem(R.id.menu_chat_conversations_edit);
        editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                editConversations();
                return false;
            }
        });
    }

    private void newConversation() {
        if (this.onNewConversation != null) {
            this.onNewConversation.onClickNewConversation();
        }
    }

    private void editConversations() {
        if (this.adapter != null) {
            // Edit mode and its button bars are only reachable once a non-empty list has produced
            // an adapter.
            this.adapter.setEditMode(true);
            fragment_chat_conversations__linearlayout_edit_buttons_top.setVisibility(View.VISIBLE);
            fragment_chat_conversations__linearlayout_edit_buttons_bottom.setVisibility(View.VISIBLE);
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The current fragment in the container is hidden and then replaced, and the transaction
        // is added to the back stack under the new fragment's class name.
        transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container));
        transaction.replace(R.id.activity_signup__framelayout_fragment_container, fragment);
        transaction.addToBackStack(fragment.getClass().getCanonicalName());
        transaction.commit();
        // Runs the commit at once instead of waiting for the next main-loop pass.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Returns true while any conversation is still selected. While a reload is under way there is
     * no response, and nothing is left to wait for.
     */
    private boolean hasMoreItemsToDelete() {
        if (this.chatsResponse == null) {
            return false;
        }
        // Stops at the first selected conversation it finds.
        for (int idx = 0; idx < this.chatsResponse.getChats().size(); idx++) {
            if (this.chatsResponse.getChats().get(idx).isSelected()) {
                return true;
            }
        }

        return false;
    }
}
