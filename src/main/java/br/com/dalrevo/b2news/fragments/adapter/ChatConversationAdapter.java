/*
 * Binds Conversation objects to chat rows that show the title and a last-message preview, and
 * filters them by title. In edit mode each row shows a checkbox, and a tap flips the
 * conversation's selected flag, which the caller reads back from its own list. Outside edit mode a
 * tap goes to the click listener with the row's current position in the shown list. Filter results
 * replace the shown list on the main thread and every row is rebound.
 */
package br.com.dalrevo.b2news.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.models.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat rows. The list given is kept as it is (callers set the selection flags on it); the filter
 * shows a subset of it, and positions count the rows shown.
 */
public class ChatConversationAdapter extends RecyclerView.Adapter<ChatConversationAdapter.ViewHolder> implements Filterable {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Conversation obj);
    }

    private final Context context;
    private final List<Conversation> items;
    /**
     * Rows shown. It starts as the same object as items and each filter result replaces it.
     */
    private List<Conversation> filtered;
    private OnItemClickListener onItemClickListener;
    private boolean editMode = false;

    public ChatConversationAdapter(Context context, List<Conversation> items) {
        this.context = context;
        this.items = items;
        this.filtered = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * In edit mode a tap selects or unselects the row instead of opening it.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public Conversation getItem(int position) {
        // Counts shown rows, not positions in the caller's list.
        return filtered.get(position);
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_chat_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Conversation item = filtered.get(position);
        holder.title.setText(item.getTitle());
        // The preview reads as user name, a colon, then the message text.
        if (item.getLastMessage() != null) {
            holder.lastMessage.setText(item.getLastMessage().getUserName() + ": " + item.getLastMessage().getMessage());
        } else {
            // Cleared on purpose because a recycled row may still hold another chat's preview.
            holder.lastMessage.setText("");
        }
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The checked state is read from the model on every bind, so recycled rows never show
        // another chat's selection.
        holder.check.setChecked(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    item.setSelected(!item.isSelected());
                    holder.check.setChecked(item.isSelected());
                } else if (onItemClickListener != null) {
                    // The position is read at tap time and is -1 (NO_POSITION) while the row is
                    // being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });
    }

    /**
     * Matches the title, ignoring case; a null text shows every row again.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint returns the full list itself. An empty string matches every
                // non-null title. Example: "team" matches "Sales Team" and skips chats with a null
                // title.
                List<Conversation> found = items;
                if (constraint != null) {
                    found = new ArrayList<>();
                    String text = constraint.toString().toLowerCase();
                    for (Conversation c : items) {
                        if (c.getTitle() != null && c.getTitle().toLowerCase().contains(text)) {
                            found.add(c);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering finishes on a worker thread.
                filtered = (List<Conversation>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView lastMessage;
        final CheckBox check;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.row_chat_conversation__textview_title);
            lastMessage = v.findViewById(R.id.row_chat_conversation__textview_lastmessage);
            check = v.findViewById(R.id.row_chat_conversation__checkbox_selected);
        }
    }
}
