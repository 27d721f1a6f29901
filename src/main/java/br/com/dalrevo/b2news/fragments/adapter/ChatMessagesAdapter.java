/*
 * Shows a chat's messages in list order, each with its author, formatted creation time and text.
 * The signed-in user's id, given at construction, decides which rows show a delete button. A tap
 * on that button passes the message to the delete callback. The list is never changed here, so the
 * row stays until its owner removes it and notifies the adapter.
 */
package br.com.dalrevo.b2news.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.response.GetChatsMessageResponse.ChatMessage;
import br.com.dalrevo.b2news.util.DateUtils;

import java.util.List;

/**
 * Message rows of a chat; only the signed-in user's own messages get the delete button.
 */
public class ChatMessagesAdapter extends RecyclerView.Adapter<ChatMessagesAdapter.ViewHolder> {

    public interface IOnDeleteMessage {
        void onDeleteMessage(ChatMessage message);
    }

    private final Context context;
    private final List<ChatMessage> items;
    /**
     * Compared with each message's user id to decide who may delete it.
     */
    private final int userId;
    private final IOnDeleteMessage onDeleteMessage;

    public ChatMessagesAdapter(Context context, List<ChatMessage> items, int userId, IOnDeleteMessage onDeleteMessage) {
        this.context = context;
        this.items = items;
        this.userId = userId;
        this.onDeleteMessage = onDeleteMessage;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChatMessage item = items.get(position);
        holder.author.setText(item.getUserName());
        // Shows day/month/year, then the time on a 24-hour clock.
        holder.date.setText(DateUtils.formatDateWithPattern(item.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        holder.text.setText(item.getMessage());
        // Set both ways because rows are recycled. A GONE button takes no taps, even though a
        // listener is still attached.
        holder.delete.setVisibility(item.getUserId() == userId ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check here, so the constructor must get a non-null callback or this tap
                // throws.
                onDeleteMessage.onDeleteMessage(item);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView date;
        final TextView text;
        final View delete;

        ViewHolder(View v) {
            super(v);
            author = v.findViewById(R.id.row_chat_message__textview_author);
            date = v.findViewById(R.id.row_chat_message__textview_date);
            text = v.findViewById(R.id.row_chat_message__textview_message);
            delete = v.findViewById(R.id.row_chat_message__button_delete);
        }
    }
}
