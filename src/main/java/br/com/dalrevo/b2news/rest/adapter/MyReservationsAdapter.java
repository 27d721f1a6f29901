/*
 * RecyclerView adapter for the user's reservations. The list comes from the constructor or from
 * setList. init(activity) must run before any row is created or bound, because inflation and the
 * period string both use the activity field. Photos load through the API's Picasso instance, built
 * from the application. Each row click is forwarded to an optional listener with the row's current
 * adapter position.
 */
package br.com.dalrevo.b2news.rest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.MyReservation;
import br.com.dalrevo.b2news.util.DateUtils;

import java.util.List;

/**
 * Rows of the user's reservations: the resource's photo, name and location, and the period.
 */
public class MyReservationsAdapter extends RecyclerView.Adapter<MyReservationsAdapter.ViewHolder> {

    /**
     * Receives the clicked row view and its adapter position at click time.
     */
    public interface IOnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Kept by reference and replaced whole by setList. getItemCount calls size on it, so it must
     * not be null.
     */
    private List<MyReservation> list;
    private final B2Application application;
    /**
     * Null until init runs; creating or binding a row before then throws a NullPointerException.
     */
    private Activity activity;
    private IOnItemClickListener onItemClickListener;

    public MyReservationsAdapter(List<MyReservation> list, B2Application application) {
        this.list = list;
        this.application = application;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Swaps in the new list and requests a full rebind of every row.
     */
    public void setList(List<MyReservation> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Positions outside the list throw IndexOutOfBoundsException, as List.get does.
     */
    public MyReservation getItem(int position) {
        return list.get(position);
    }

    /**
     * May be null; clicks are then ignored.
     */
    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity that init stored.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_my_reservation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MyReservation item = list.get(position);
        holder.name.setText(item.getResourceName());
        holder.location.setText(item.getResourceLocation());
        // resource_period gets two arguments: the start as a full date and time, and the finish as
        // hours and minutes only.
        holder.period.setText(activity.getString(R.string.resource_period,
                DateUtils.convertDateToString(item.getStartDatetime(), "dd/MM/yyyy HH:mm"),
                DateUtils.convertDateToString(item.getFinishDatetime(), "HH:mm")));
        // Uses the application, not the activity, to build the Picasso instance.
        B2Application.getApi().picasso(application).load(item.getResourcePhotoUrl()).into(holder.photo);
        // A new listener is set on each bind. It reads getAdapterPosition when the click happens,
        // so the index follows moved rows. That value is NO_POSITION (-1) while the row is pending
        // removal.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Finds the photo and three text views once for each created row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView location;
        final TextView period;

        ViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.row_my_reservation_photo);
            name = v.findViewById(R.id.row_my_reservation_name);
            location = v.findViewById(R.id.row_my_reservation_location);
            period = v.findViewById(R.id.row_my_reservation_period);
        }
    }
}
