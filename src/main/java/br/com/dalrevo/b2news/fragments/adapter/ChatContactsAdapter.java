/*
 * Binds User objects to contact rows in a RecyclerView and filters them by name. A filter only
 * swaps which list is shown and never copies the users, so the selection that edit mode toggles is
 * written to the caller's own objects and survives filtering. A row tap goes to the item-click
 * listener only while edit mode is null. Photo and message taps go to the options callbacks in any
 * mode. Positions handed to listeners count the filtered rows, not the caller's list.
 */
package br.com.dalrevo.b2news.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.models.enums.EnumEditMode;
import br.com.dalrevo.b2news.rest.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact rows: photo (see profile), name, e-mail and a send-message button. In an edit mode a tap
 * selects the user, on the same User objects the caller gave.
 */
public class ChatContactsAdapter extends RecyclerView.Adapter<ChatContactsAdapter.ViewHolder> implements Filterable {

    /**
     * Called on a row tap outside edit mode; position is the row's current place in the shown
     * list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, User contact);
    }

    public interface IChatContactsAdapterOptions {
        void onSelectSeeProfileDetails(int position, User item);

        void onSelectSendMessage(User item);
    }

    private final Context context;
    /**
     * The caller's full list; filtering reads it but never changes it.
     */
    private final List<User> items;
    /**
     * Rows shown. It starts as the same object as items and each filter result replaces it.
     */
    private List<User> filtered;
    private OnItemClickListener onItemClickListener;
    private IChatContactsAdapterOptions options;
    private EnumEditMode editMode = null;

    public ChatContactsAdapter(Context context, List<User> items) {
        this.context = context;
        this.items = items;
        // Same reference as items, so until a filter runs, changes the caller makes to its list
        // appear after a notify call.
        this.filtered = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setChatContactsAdapterOptions(IChatContactsAdapterOptions options) {
        this.options = options;
    }

    /**
     * Null turns selection off.
     */
    public void setEditMode(EnumEditMode editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Counts shown rows. After filtering, position 0 may be any user of the full list.
     */
    public User getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_chat_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final User item = filtered.get(position);
        holder.name.setText(item.getName());
        holder.email.setText(item.getEmail());
        // Reset first because rows are recycled, and otherwise a reused row could keep another
        // user's photo while loading or when there is none. A picture id of 0 or less means no
        // photo.
        holder.photo.setImageResource(R.drawable.ic_placeholder_user);
        if (item.getPictureId() > 0) {
            B2Application.getApi().picasso(context).load(B2Application.getApi().getFileUrl(item.getPictureId()))
                    .placeholder(R.drawable.ic_placeholder_user).into(holder.photo);
        }
        // ADD and DELETE behave the same here; only null and non-null differ.
        holder.check.setVisibility(editMode != null ? View.VISIBLE : View.GONE);
        holder.check.setChecked(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode != null) {
                    // The flag lives on the User, and the checkbox is updated directly instead of
                    // rebinding the row.
                    item.setSelected(!item.isSelected());
                    holder.check.setChecked(item.isSelected());
                } else if (onItemClickListener != null) {
                    // The position is read at tap time, so it stays correct after inserts or
                    // removals. It is RecyclerView.NO_POSITION (-1) if the row is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });
        // The photo has its own listener, so a tap on it is consumed here and never reaches the
        // row listener, and it never toggles selection.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options != null) {
                    options.onSelectSeeProfileDetails(holder.getAdapterPosition(), item);
                }
            }
        });
        holder.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options != null) {
                    options.onSelectSendMessage(item);
                }
            }
        });
    }

    /**
     * Matches the name, ignoring case; a null text shows every row again.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint skips the loop and returns items itself. An empty string gives
                // a new list with every user whose name is non-null, since contains("") is true.
                // Example: "an" matches "Ana" and "JOANA".
                List<User> found = items;
                if (constraint != null) {
                    found = new ArrayList<>();
                    String text = constraint.toString().toLowerCase();
                    for (User u : items) {
                        if (u.getName() != null && u.getName().toLowerCase().contains(text)) {
                            found.add(u);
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
                // Filter runs performFiltering on a worker thread and this method on the main
                // thread, so filtered is only replaced on the UI thread.
                filtered = (List<User>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView email;
        final CheckBox check;
        final View message;

        ViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.row_chat_contact__imageview_photo);
            name = v.findViewById(R.id.row_chat_contact__textview_name);
            email = v.findViewById(R.id.row_chat_contact__textview_email);
            check = v.findViewById(R.id.row_chat_contact__checkbox_selected);
            message = v.findViewById(R.id.row_chat_contact__button_message);
        }
    }
}
