/*
 * Shows one conversation and stays in step with the server by reloading after each change.
 * requestMessages fetches the messages and rebuilds the adapter with the signed-in user's id and a
 * delete callback, then scrolls to the last message. sendMessage and deleteMessage call it again
 * after a success. In a group chat the contact dialog returns user ids: additions go in one
 * request, removals in one request per id. Each success updates the participant list held in
 * conversation before showParticipants redraws the names. Loading errors offer a retry, a 401 on
 * loading ends the session, and other failures go to ErrorManager.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.adapter.ChatMessagesAdapter;
import br.com.dalrevo.b2news.fragments.dialog.ChatContactsDialogFragment;
import br.com.dalrevo.b2news.models.Conversation;
import br.com.dalrevo.b2news.models.Participant;
import br.com.dalrevo.b2news.models.base.AbstractFragment;
import br.com.dalrevo.b2news.models.enums.EnumEditMode;
import br.com.dalrevo.b2news.rest.request.PostChatMessageRequest;
import br.com.dalrevo.b2news.rest.response.AddChatParticipantResponse;
import br.com.dalrevo.b2news.rest.response.ChatsResponse;
import br.com.dalrevo.b2news.rest.response.GetChatsMessageResponse;
import br.com.dalrevo.b2news.util.ErrorManager;
import br.com.dalrevo.b2news.util.StringUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One chat: its messages, sending and deleting one's own, and in a group its participants.
 */
public class ChatConversationsMessagesFragment extends AbstractFragment {

    /**
     * Tag passed to ErrorManager for logs and error messages from this screen.
     */
    private static final String TAG = "ChatMessagesFragment";

    /**
     * Set only by newInstance and kept in a plain field. Every method reads it, starting with
     * initComponent, and its participant list is changed in place as people are added or removed.
     */
    private Conversation conversation;

    private TextView fragment_chat_messages__textview_title = null;
    private TextView fragment_chat_messages__textview_participants = null;
    private LinearLayout fragment_chat_messages__linearlayout_group_buttons = null;
    private Button fragment_chat_messages__button_addparticipants = null;
    private Button fragment_chat_messages__button_removeparticipants = null;
    private SwipeRefreshLayout fragment_chat_messages__swiperefresh_refresh = null;
    private RecyclerView fragment_chat_messages__recyclerview_list = null;
    private TextView fragment_chat_messages__nodata = null;
    private EditText fragment_chat_messages__edittext_message = null;
    private Button fragment_chat_messages__button_send = null;

    public ChatConversationsMessagesFragment() {
        // Sets the inherited layoutId to this screen's layout.
        this.layoutId = R.layout.fragment_chat_messages;
    }

    public static ChatConversationsMessagesFragment newInstance(Conversation conversation) {
        ChatConversationsMessagesFragment fragment = new ChatConversationsMessagesFragment();
        fragment.conversation = conversation;
        return fragment;
    }

    @Override
    protected void initComponent(View v, Bundle savedInstanceState) {
        fragment_chat_messages__textview_title = v.findViewById(R.id.fragment_chat_messages__textview_title);
        fragment_chat_messages__textview_participants = v.findViewById(R.id.fragment_chat_messages__textview_participants);
        fragment_chat_messages__linearlayout_group_buttons = v.findViewById(R.id.fragment_chat_messages__linearlayout_group_buttons);
        fragment_chat_messages__button_addparticipants = v.findViewById(R.id.fragment_chat_messages__button_addparticipants);
        fragment_chat_messages__button_removeparticipants = v.findViewById(R.id.fragment_chat_messages__button_removeparticipants);
        fragment_chat_messages__swiperefresh_refresh = v.findViewById(R.id.fragment_chat_messages__swiperefresh_refresh);
        fragment_chat_messages__recyclerview_list = v.findViewById(R.id.fragment_chat_messages__recyclerview_list);
        fragment_chat_messages__nodata = v.findViewById(R.id.fragment_chat_messages__nodata);
        fragment_chat_messages__edittext_message = v.findViewById(R.id.fragment_chat_messages__edittext_message);
        fragment_chat_messages__button_send = v.findViewById(R.id.fragment_chat_messages__button_send);

        // The refresh spinner is also the loading indicator for message loads.
        fragment_chat_messages__swiperefresh_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        fragment_chat_messages__recyclerview_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The title comes from the conversation passed in, not from the server reply.
        fragment_chat_messages__textview_title.setText(conversation.getTitle());

        // Only a group has participants to manage
        boolean group = "G".equalsIgnoreCase(conversation.getType());
        // Any other type, such as the "D" of a direct chat, hides both. equalsIgnoreCase also
        // accepts "g".
        fragment_chat_messages__linearlayout_group_buttons.setVisibility(group ? View.VISIBLE : View.GONE);
        fragment_chat_messages__textview_participants.setVisibility(group ? View.VISIBLE : View.GONE);
        // The names are filled in even when the line is hidden.
        showParticipants();
    }

    @Override
    protected void initListeners() {
        fragment_chat_messages__swiperefresh_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads the whole message list.
                requestMessages();
            }
        });
        fragment_chat_messages__button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        fragment_chat_messages__button_addparticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same dialog opens in both modes. Its mode decides whether the ids are added
                // or removed.
                showContacts(EnumEditMode.ADD);
            }
        });
        fragment_chat_messages__button_removeparticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContacts(EnumEditMode.DELETE);
            }
        });
    }

    @Override
    protected void initData() {
        // Messages are loaded when the data hook runs, then again after each send or delete.
        requestMessages();
    }

    private void requestMessages() {
        showLoadingView(true);
        B2Application.getApi().getChatService().getMessageChat(conversation.getId()).enqueue(new Callback<GetChatsMessageResponse>() {
            @Override
            public void onResponse(Call<GetChatsMessageResponse> call, Response<GetChatsMessageResponse> response) {
                showLoadingView(false);
                if (response.isSuccessful()) {
                    // On success the reply's message list is read directly, and the list is
                    // expected in display order, oldest first.
                    List<GetChatsMessageResponse.ChatMessage> messages = response.body().getMessages();
                    // The no-data text is toggled, but the adapter is set either way, so an empty
                    // reply clears old rows.
                    fragment_chat_messages__nodata.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                    // A new adapter each time, given the signed-in user's id read from the stored
                    // session and a callback that routes deletions to deleteMessage.
                    fragment_chat_messages__recyclerview_list.setAdapter(new ChatMessagesAdapter(getContext(), messages,
                            B2Application.getSessionHandler().getUserId(), new ChatMessagesAdapter.IOnDeleteMessage() {
                        @Override
                        public void onDeleteMessage(GetChatsMessageResponse.ChatMessage message) {
                            deleteMessage(message);
                        }
                    }));
                    if (!messages.isEmpty()) {
                        // Jumps to the newest message. For example, 12 messages scroll to position
                        // 11.
                        fragment_chat_messages__recyclerview_list.scrollToPosition(messages.size() - 1);
                    }
                } else if (response.code() == 401) {
                    // A 401 clears the session and restarts at the splash.
                    B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
                } else {
                    showRetry();
                }
            }

            @Override
            public void onFailure(Call<GetChatsMessageResponse> call, Throwable t) {
                // The failure is logged, then handled like an HTTP error with a retry snackbar.
                ErrorManager.getInstance().log(TAG, t.getMessage(), t);
                showLoadingView(false);
                showRetry();
            }
        });
    }

    private void sendMessage() {
        String text = fragment_chat_messages__edittext_message.getText().toString();
        // Text that is only whitespace is rejected. For example, "   " trims to empty and shows
        // the required-field error. Other text is sent untrimmed.
        if (StringUtils.isNullOrEmpty(text.trim())) {
            fragment_chat_messages__edittext_message.setError(getString(R.string.msg_field_required));
            return;
        }
        PostChatMessageRequest request = new PostChatMessageRequest();
        request.setMessage(text);
        // The button stays disabled while the request is in flight, so repeated taps cannot send
        // duplicates. Both callbacks re-enable it.
        fragment_chat_messages__button_send.setEnabled(false);
        B2Application.getApi().getChatService().postMessageChat(conversation.getId(), request).enqueue(new Callback<ChatsResponse>() {
            @Override
            public void onResponse(Call<ChatsResponse> call, Response<ChatsResponse> response) {
                fragment_chat_messages__button_send.setEnabled(true);
                if (response.isSuccessful()) {
                    // The field is cleared only on success, so text that failed to send stays for
                    // another try.
                    fragment_chat_messages__edittext_message.setText("");
                    // The new message appears by reloading the whole list, not by using the reply.
                    requestMessages();
                } else {
                    ErrorManager.getInstance().show(getContext(), TAG, response);
                }
            }

            @Override
            public void onFailure(Call<ChatsResponse> call, Throwable t) {
                fragment_chat_messages__button_send.setEnabled(true);
                ErrorManager.getInstance().show(getContext(), TAG, t);
            }
        });
    }

    private void deleteMessage(GetChatsMessageResponse.ChatMessage message) {
        // The message id is converted to a string for the request.
        B2Application.getApi().getChatService().deleteConversationMessage(conversation.getId(), String.valueOf(message.getId())).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // The list is reloaded rather than the row removed locally, so the screen
                    // matches the server.
                    requestMessages();
                } else {
                    ErrorManager.getInstance().show(getContext(), TAG, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ErrorManager.getInstance().show(getContext(), TAG, t);
            }
        });
    }

    /**
     * The contact picker in ADD mode adds the people picked, in DELETE mode removes them.
     */
    private void showContacts(EnumEditMode mode) {
        // The dialog reports the chosen ids and whether they are to be added.
        ChatContactsDialogFragment dialogFragment = ChatContactsDialogFragment.newInstance(mode, new ChatContactsDialogFragment.IOnClickSave() {
            @Override
            public void onClickSave(Dialog dialog, List<Integer> participants_ids, boolean isAdd) {
                // The dialog is dismissed before the requests start, and their results arrive
                // later.
                dialog.dismiss();
                if (isAdd) {
                    addParticipants(participants_ids);
                } else {
                    // One request per id. Each success updates the list on its own, so if some
                    // fail, only those people stay listed.
                    for (Integer id : participants_ids) {
                        removeParticipant(id);
                    }
                }
            }
        });
        // Shown on the activity's fragment manager, tagged with the dialog's class name.
        dialogFragment.show(getActivity().getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    private void addParticipants(List<Integer> ids) {
        // All chosen ids go in one request.
        B2Application.getApi().getChatService().postAddChatParticipant(conversation.getId(), ids).enqueue(new Callback<AddChatParticipantResponse>() {
            @Override
            public void onResponse(Call<AddChatParticipantResponse> call, Response<AddChatParticipantResponse> response) {
                if (response.isSuccessful()) {
                    // Only the participants the server reports as added are appended locally. A
                    // null list appends none, but the names are still redrawn.
                    if (response.body().getAdded_participants() != null) {
                        conversation.getParticipants().addAll(response.body().getAdded_participants());
                    }
                    showParticipants();
                } else {
                    ErrorManager.getInstance().show(getContext(), TAG, response);
                }
            }

            @Override
            public void onFailure(Call<AddChatParticipantResponse> call, Throwable t) {
                ErrorManager.getInstance().show(getContext(), TAG, t);
            }
        });
    }

    private void removeParticipant(final int id) {
        B2Application.getApi().getChatService().deleteChatParticipant(conversation.getId(), String.valueOf(id)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // Removing through the iterator avoids a ConcurrentModificationException and
                    // drops every entry with that id.
                    Iterator<Participant> it = conversation.getParticipants().iterator();
                    while (it.hasNext()) {
                        if (it.next().getId() == id) {
                            it.remove();
                        }
                    }
                    // Redraws the names from the updated list.
                    showParticipants();
                } else {
                    ErrorManager.getInstance().show(getContext(), TAG, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ErrorManager.getInstance().show(getContext(), TAG, t);
            }
        });
    }

    private void showParticipants() {
        // A null participant list gives an empty name list rather than failing.
        List<String> names = new ArrayList<>();
        if (conversation.getParticipants() != null) {
            for (Participant p : conversation.getParticipants()) {
                names.add(p.getName());
            }
        }
        // The names are joined with ", ", for example "A, B", into the chat_participants text.
        // With no participants the joined part is an empty string.
        fragment_chat_messages__textview_participants.setText(getString(R.string.chat_participants, TextUtils.join(", ", names)));
    }

    private void showLoadingView(final boolean show) {
        // Posted to the view's queue so the spinner change applies after any pending layout pass.
        fragment_chat_messages__swiperefresh_refresh.post(new Runnable() {
            @Override
            public void run() {
                fragment_chat_messages__swiperefresh_refresh.setRefreshing(show);
            }
        });
    }

    private void showRetry() {
        // The action repeats requestMessages, and the snackbar is anchored to the refresh layout.
        Snackbar.make(fragment_chat_messages__swiperefresh_refresh, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestMessages();
                    }
                })
                .show();
    }
}
