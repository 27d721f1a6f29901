/*
 * Shows a full-screen, non-cancelable dialog that lists users from the users service so the caller
 * can pick participants to add or remove, depending on the mode given to newInstance. After the
 * view is created, initComponent binds the views and calls initListeners, and initData starts
 * requestContacts. A successful response is kept in usersResponse, and initAdapter builds a
 * ChatContactsAdapter over its user list, then verifyEditMode shows the matching bottom bar. The
 * confirm buttons read the selected flag on each User in usersResponse and pass the chosen ids to
 * IOnClickSave. A direct-message option instead creates a chat and swaps the host activity's
 * fragment.
 */
package br.com.dalrevo.b2news.fragments.dialog;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.ChatConversationsMessagesFragment;
import br.com.dalrevo.b2news.fragments.adapter.ChatContactsAdapter;
import br.com.dalrevo.b2news.models.Conversation;
import br.com.dalrevo.b2news.models.enums.EnumEditMode;
import br.com.dalrevo.b2news.rest.model.User;
import br.com.dalrevo.b2news.rest.request.CreateChatRequest;
import br.com.dalrevo.b2news.rest.response.CreateChatResponse;
import br.com.dalrevo.b2news.rest.response.UsersResponse;
import br.com.dalrevo.b2news.rest.service.ChatService;
import br.com.dalrevo.b2news.util.AlertUtils;
import br.com.dalrevo.b2news.util.ErrorManager;
import br.com.dalrevo.b2news.util.StringUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Use the {@link ChatContactsDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChatContactsDialogFragment extends DialogFragment {
    /**
     * The fields below are bound in initComponent and then used by the listeners and network
     * callbacks, so none of them may be touched before onViewCreated has run.
     */
    private RelativeLayout fragment_chat_contacts_container = null;
    private TextView fragment_chat_contacts__textview_nodata = null;
    private SwipeRefreshLayout fragment_chat_contacts__swiperefresh_refresh = null;
    private RecyclerView fragment_chat_contacts__recyclerview_list = null;
    private AppContext appContext = null;
    private ChatContactsAdapter adapter = null;
    /**
     * Not assigned anywhere in this class.
     */
    private Conversation conversation = null;
    /**
     * Chooses the action set: ADD wires the add bar, and any other non-null value wires the delete
     * bar. With null, no buttons get listeners and initData makes no request.
     */
    private EnumEditMode enumEditMode = null;
    private LinearLayout fragment_chat_contacts__linearlayout_edit_buttons_bottom = null;
    private Button fragment_chat_contacts__button_deleteselected = null;
    private Button fragment_chat_contacts__button_cancel = null;
    private LinearLayout fragment_chat_contacts__linearlayout_add_buttons_bottom = null;
    private Button fragment_chat_contacts__button_addselected = null;
    private Button fragment_chat_contacts__button_addcancel = null;
    /**
     * Reset to 0 before each load; the retry actions in the error snackbars reuse whatever value
     * it holds.
     */
    private int currentPage = 0;
    /**
     * The last successful users body, or null before the first load. The confirm and cancel
     * handlers scan this response's user list for selection flags rather than asking the adapter.
     */
    private UsersResponse usersResponse = null;
    /**
     * Receives the selected ids on confirm; when it is null, confirming with a selection does
     * nothing.
     */
    private IOnClickSave onClickSave = null;

    public ChatContactsDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Mode and callback go straight onto the instance fields rather than into fragment arguments.
     * Passing a null mode leaves a dialog that loads only when the user pulls to refresh.
     */
    public static ChatContactsDialogFragment newInstance(EnumEditMode enumEditMode, IOnClickSave onClickSave) {
        ChatContactsDialogFragment fragment = new ChatContactsDialogFragment();
        fragment.onClickSave = onClickSave;
        fragment.enumEditMode = enumEditMode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With cancel disabled, back and outside taps do not close the dialog. It only closes
        // through the cancel buttons, after a direct chat is opened, or through whatever the
        // IOnClickSave callback does with the dialog it receives.
        setCancelable(false);
        // Guards against a dialog that has no window before removing its title area.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setStyle(STYLE_NO_TITLE, 0);

        // Componentes
        initComponent(view, savedInstanceState);

        // Popula dados
        initData();
    }

    @Override
    public void onResume() {
        // Stretches the window to the full screen width and height each time the dialog resumes,
        // when its window is sure to exist.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    protected void initComponent(View view, Bundle savedInstanceState) {
        fragment_chat_contacts_container = view.findViewById(R.id.fragment_chat_contacts_container);
        fragment_chat_contacts__recyclerview_list = view.findViewById(R.id.fragment_chat_contacts__recyclerview_list);
        fragment_chat_contacts__textview_nodata = view.findViewById(R.id.fragment_chat_contacts__textview_nodata);
        fragment_chat_contacts__swiperefresh_refresh = view.findViewById(R.id.fragment_chat_contacts__swiperefresh_refresh);
        fragment_chat_contacts__linearlayout_edit_buttons_bottom = view.findViewById(R.id.fragment_chat_contacts__linearlayout_edit_buttons_bottom);
        fragment_chat_contacts__button_deleteselected = view.findViewById(R.id.fragment_chat_contacts__button_deleteselected);
        fragment_chat_contacts__button_cancel = view.findViewById(R.id.fragment_chat_contacts__button_cancel);
        fragment_chat_contacts__linearlayout_add_buttons_bottom = view.findViewById(R.id.fragment_chat_contacts__linearlayout_add_buttons_bottom);
        fragment_chat_contacts__button_addselected = view.findViewById(R.id.fragment_chat_contacts__button_addselected);
        fragment_chat_contacts__button_addcancel = view.findViewById(R.id.fragment_chat_contacts__button_addcancel);

        // Colours of the pull-to-refresh spinner, which also serves as the loading indicator for
        // every request here.
        fragment_chat_contacts__swiperefresh_refresh.setColorSchemeColors(
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));

        // Inicializa
        initListeners();
    }

    protected void initListeners() {
        fragment_chat_contacts__swiperefresh_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from the first page.
                currentPage = 0;
                requestContacts(currentPage);
            }
        });
        // Only the pair of buttons for the current mode receives listeners; the other bar's
        // buttons stay without handlers.
        if (enumEditMode != null) {
            if (enumEditMode == EnumEditMode.ADD) {
                fragment_chat_contacts__button_addselected.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing until a successful load has built the adapter.
                        if (adapter == null) return;

                        // Percorre
                        List<Integer> participants_ids = new ArrayList<Integer>();
                        if (usersResponse == null) return;
                        if (usersResponse.getEmbedded() == null) return;
                        if (usersResponse.getEmbedded().getUser() == null) return;
                        if (usersResponse.getEmbedded().getUser().size() <= 0) return;
                        // Collects ids in list order. For example, users 4, 7 and 9 with only 7
                        // and 9 ticked give [7, 9], which goes to the callback with isAdd true.
                        for (int i = 0; i < usersResponse.getEmbedded().getUser().size(); i++) {
                            if (usersResponse.getEmbedded().getUser().get(i).isSelected()) {
                                participants_ids.add(usersResponse.getEmbedded().getUser().get(i).getId());
                            }
                        }
                        // Verifica
                        if (participants_ids.size() > 0) {
                            // The dialog is passed on and is not dismissed here, so closing it
                            // after saving is left to the callback.
                            if (onClickSave != null)
                                onClickSave.onClickSave(getDialog(), participants_ids, true);
                        } else {
                            // Nenhum escolhido
                            AlertUtils.presentAlert(getContext(),
                                    getString(R.string.app_name),
                                    getString(R.string.fragment_conversarions_group_no_selected_data));
                        }
                    }
                });
                // Cancelling in add mode undoes selections, leaves edit mode and closes the
                // dialog. If no list was ever loaded, it just closes.
                fragment_chat_contacts__button_addcancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter == null) {
                            dismiss();
                            return;
                        }
                        // Clears the selected flag on every loaded user and redraws the rows, so
                        // no ticks remain on these User objects.
                        if (usersResponse != null && usersResponse.getEmbedded() != null && usersResponse.getEmbedded().getUser() != null && usersResponse.getEmbedded().getUser().size() > 0) {
                            for (int i = 0; i < usersResponse.getEmbedded().getUser().size(); i++) {
                                usersResponse.getEmbedded().getUser().get(i).setSelected(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        adapter.setEditMode(null);
                        fragment_chat_contacts__linearlayout_add_buttons_bottom.setVisibility(View.GONE);
                        dismiss();
                    }
                });
            } else {
                // Delete mode collects the selected ids the same way, and an empty selection shows
                // the same alert.
                fragment_chat_contacts__button_deleteselected.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter == null) return;

                        // Percorre
                        List<Integer> participants_ids = new ArrayList<Integer>();
                        if (usersResponse == null) return;
                        if (usersResponse.getEmbedded() == null) return;
                        if (usersResponse.getEmbedded().getUser() == null) return;
                        if (usersResponse.getEmbedded().getUser().size() <= 0) return;
                        for (int i = 0; i < usersResponse.getEmbedded().getUser().size(); i++) {
                            if (usersResponse.getEmbedded().getUser().get(i).isSelected()) {
                                participants_ids.add(usersResponse.getEmbedded().getUser().get(i).getId());
                            }
                        }
                        // Verifica
                        if (participants_ids.size() > 0) {
                            // isAdd false tells the callback the ids are to be removed.
                            if (onClickSave != null)
                                onClickSave.onClickSave(getDialog(), participants_ids, false);
                        } else {
                            // Nenhum escolhido
                            AlertUtils.presentAlert(getContext(),
                                    getString(R.string.app_name), getString(R.string.fragment_conversarions_group_no_selected_data));
                        }
                    }
                });
                // Cancelling in delete mode clears selections, hides the edit bar and closes the
                // dialog.
                fragment_chat_contacts__button_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter == null) {
                            dismiss();
                            return;
                        }
                        if (usersResponse != null && usersResponse.getEmbedded() != null && usersResponse.getEmbedded().getUser() != null && usersResponse.getEmbedded().getUser().size() > 0) {
                            for (int i = 0; i < usersResponse.getEmbedded().getUser().size(); i++) {
                                usersResponse.getEmbedded().getUser().get(i).setSelected(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        adapter.setEditMode(null);
                        fragment_chat_contacts__linearlayout_edit_buttons_bottom.setVisibility(View.GONE);
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Each non-null mode starts the first load at page 0. A null mode triggers no load here.
     */
    protected void initData() {
        if (enumEditMode != null) {
            if (enumEditMode == EnumEditMode.ADD) {
                currentPage = 0;
                requestContacts(currentPage);
            } else {
                currentPage = 0;
                requestContacts(currentPage);
            }
        }
    }

    /**
     * Has no effect until initAdapter has created the adapter. It is called after every successful
     * load, so a refresh re-applies the bar and the adapter's edit mode to the new adapter.
     */
    private void verifyEditMode() {
        if (adapter == null) return;
        if (enumEditMode != null) {
            if (enumEditMode == EnumEditMode.ADD) {
                fragment_chat_contacts__linearlayout_add_buttons_bottom.setVisibility(View.VISIBLE);
            } else {
                fragment_chat_contacts__linearlayout_edit_buttons_bottom.setVisibility(View.VISIBLE);
            }
            adapter.setEditMode(enumEditMode);
        }
    }

    /**
     * Turns the spinner on and queues the users request asynchronously. A 2xx reply stores the
     * body and rebuilds the list, a non-2xx reply goes to handleErrorResponse, and a network or
     * parsing failure goes to handleErrorRetry.
     */
    private void requestContacts(int pageNumber) {
        showLoadingView(true);
        B2Application.getApi().getUsersService().getUsers("").enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                if (response.isSuccessful()) {
                    // The body replaces the previously held response. A null body ends up in
                    // initAdapter's no-data branch.
                    usersResponse = response.body();
                    initAdapter();
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                handleErrorRetry(t);
            }
        });
    }

    /**
     * Shared by the contact load and sendMessage. On 401 it shows an extra toast only when the
     * status message is exactly "Inactive", then asks the session handler to log out. Any other
     * code shows a snackbar whose retry reloads the contacts with currentPage, even when the
     * failed call was a chat creation.
     */
    public void handleErrorResponse(Response response)
    {
        showLoadingView(false);
        if (response.code() == 401) {
            if(response.message().equals("Inactive"))
                Toast.makeText(getContext(),getString(R.string.message_inactive),Toast.LENGTH_LONG).show();
            B2Application.getSessionHandler().logoutIfNeeded(getActivity(),"401");
        } else {
            // Erro ao carregar
            Snackbar.make(fragment_chat_contacts__swiperefresh_refresh,
                    getString(R.string.message_error_list_view),
                    Snackbar.LENGTH_LONG).setAction(getString(R.string.retry), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tenta novamente
                    requestContacts(currentPage);
                }
            }).show();
        }
    }

    /**
     * Logs the throwable under the tag "ContactsFragment" when one is given, stops the spinner and
     * offers the same contacts-reload retry as the non-401 error path.
     */
    public void handleErrorRetry(Throwable t)
    {
        if(t != null) {
            // Log
            ErrorManager.getInstance().log("ContactsFragment",t.getMessage(),t);
        }
        // Desativa loading
        showLoadingView(false);
        // Erro ao carregar
        Snackbar.make(fragment_chat_contacts__swiperefresh_refresh,
                getString(R.string.message_error_list_view),
                Snackbar.LENGTH_LONG).setAction(getString(R.string.retry), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tenta novamente
                requestContacts(currentPage);
            }
        }).show();
    }

    /**
     * Builds a fresh adapter on every successful load. The list is shown only when the response
     * has a non-empty user list; a null body, missing embedded data or an empty list shows the
     * no-data text instead.
     */
    private void initAdapter() {
        // Desativa loading
        showLoadingView(false);

        // Verifica carregado
        if (this.usersResponse != null && this.usersResponse.getEmbedded() != null && this.usersResponse.getEmbedded().getUser() != null && this.usersResponse.getEmbedded().getUser().size() > 0) {
            fragment_chat_contacts__textview_nodata.setVisibility(View.GONE);
            fragment_chat_contacts__recyclerview_list.setVisibility(View.VISIBLE);
            // Configura adapter
            adapter = new ChatContactsAdapter(getContext(), this.usersResponse.getEmbedded().getUser());
            // A row tap and the adapter's see-profile option both lead to openProfileDetails with
            // the clicked position.
            adapter.setOnItemClickListener(new ChatContactsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, User contact) {
                    openProfileDetails(position);
                }
            });
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            // Tells the RecyclerView that its own size does not depend on the adapter contents, so
            // changes to the data do not force a layout of the list itself.
            fragment_chat_contacts__recyclerview_list.setHasFixedSize(true);
            fragment_chat_contacts__recyclerview_list.setLayoutManager(mLayoutManager);
            fragment_chat_contacts__recyclerview_list.setAdapter(adapter);
            // The send-message option starts a direct chat with that one user through sendMessage.
            adapter.setChatContactsAdapterOptions(new ChatContactsAdapter.IChatContactsAdapterOptions() {
                @Override
                public void onSelectSeeProfileDetails(int position, User item) {
                    openProfileDetails(position);
                }

                @Override
                public void onSelectSendMessage(User item) {
                    sendMessage(item);
                }
            });
            // Verifica configuracao de modo de edicao dos contatos , setando a barra e os itens a serem editados
            verifyEditMode();
        } else {
            // Sem dados
            fragment_chat_contacts__recyclerview_list.setVisibility(View.GONE);
            fragment_chat_contacts__textview_nodata.setVisibility(View.VISIBLE);
        }
    }

    private void openProfileDetails(int position) {
        User item = adapter.getItem(position);
    }

    /**
     * Builds a chat request of type "D" whose title is the user's name and whose only participant
     * is that user's id. A successful reply carrying a chat opens the conversation screen and
     * closes this dialog. A successful reply without a body or chat only stops the spinner, and
     * failures use the shared error handlers.
     */
    private void sendMessage(User item) {
        showLoadingView(true);
        ChatService service = B2Application.getApi().getChatService();
        CreateChatRequest request = new CreateChatRequest();
        request.setTitle(item.getName());
        request.setType("D");
        List<Integer> ids = new ArrayList<>();
        ids.add(item.getId());
        request.setParticipants(ids);
        service.postCreateChat(request).enqueue(new Callback<CreateChatResponse>() {
            @Override
            public void onResponse(Call<CreateChatResponse> call, Response<CreateChatResponse> response) {
                showLoadingView(false);
                if (response.isSuccessful()) {
                    CreateChatResponse body = response.body();
                    if (body != null && body.getChat() != null) {
                        // The conversation fragment is placed into the host activity's container
                        // before dismiss, so the dialog closes after the new screen is already in
                        // place.
                        ChatConversationsMessagesFragment fragment = ChatConversationsMessagesFragment.newInstance(body.getChat());
                        replaceFragment(fragment);
                        dismiss();
                    }
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CreateChatResponse> call, Throwable t) {
                showLoadingView(false);
                handleErrorRetry(t);
            }
        });
    }

    /**
     * Posts the change to the refresh layout's message queue, so the spinner state is set on the
     * UI thread after any pending layout, whichever callback calls this.
     */
    private void showLoadingView(final boolean show) {
        fragment_chat_contacts__swiperefresh_refresh.post(new Runnable() {
            @Override
            public void run() {
                fragment_chat_contacts__swiperefresh_refresh.setRefreshing(show);
            }
        });
    }

    /**
     * Adds a search action whose text changes filter the adapter in place. Typing before the list
     * has loaded is ignored, and returning false leaves the default handling to the SearchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Infla o menu e adiciona aos items da barra de acoes se ela estiver presente
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem mSearch = menu.findItem(R.id.menu_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) mSearch.getActionView();
        // Ties the search view to the host activity's searchable configuration through the system
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // The inner text field is looked up by the appcompat id and may be absent, which the null
        // check covers before it is recoloured white.
        EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        }
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                if (adapter == null) return false;
                // A non-empty query filters the list, while an empty or null query passes null to
                // the filter to restore the full list.
                if (!StringUtils.isNullOrEmpty(newText)) {
                    // Aplica filtro
                    adapter.getFilter().filter(newText);
                } else {
                    // Reseta filtro
                    adapter.getFilter().filter(null);
                }
                return false;
            }

            // Submitting adds nothing beyond the live filtering already done on each change.
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    /**
     * Hides the fragment currently in activity_signup__framelayout_fragment_container, replaces it
     * with the given one and records a back-stack entry named after the new fragment's canonical
     * class name. executePendingTransactions runs this at once instead of on a later frame.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.hide(getActivity().getSupportFragmentManager().
                findFragmentById(R.id.activity_signup__framelayout_fragment_container));
        transaction.replace(R.id.activity_signup__framelayout_fragment_container, fragment);
        transaction.addToBackStack(fragment.getClass().getCanonicalName());
        transaction.commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Implemented by the opener. Ids reach it only when at least one user is selected, and isAdd
     * is true for ADD mode and false for any other mode.
     */
    public interface IOnClickSave {
        void onClickSave(Dialog dialog, List<Integer> participants_ids, boolean isAdd);
    }
}
