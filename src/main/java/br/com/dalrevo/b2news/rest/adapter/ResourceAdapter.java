/*
 * RecyclerView adapter for bookable resources. Each row shows a photo, the name, the location and
 * the opening hours of the weekday chosen with setDayOfWeek. init(activity) must run before rows
 * are created or bound, because inflation and the hours string use the activity. Row clicks go to
 * an optional listener with the current adapter position. setList replaces the data and rebinds
 * every row.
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
import br.com.dalrevo.b2news.rest.model.Resource;
import br.com.dalrevo.b2news.rest.model.ResourceSchedule;

import java.util.List;

/**
 * Resource rows: photo, name, location and the opening hours of the chosen weekday.
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ViewHolder> {

    /**
     * Gets the clicked view and the row's adapter position at click time.
     */
    public interface IOnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Kept by reference; must not be null, since getItemCount calls size on it.
     */
    private List<Resource> list;
    private final B2Application application;
    /**
     * Null until init runs; onCreateViewHolder and onBindViewHolder fail before then.
     */
    private Activity activity;
    /**
     * 0 until setDayOfWeek is called; read only while a row is bound.
     */
    private int dayOfWeek;
    private IOnItemClickListener onItemClickListener;

    public ResourceAdapter(List<Resource> list, B2Application application) {
        this.list = list;
        this.application = application;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * 0 = Sunday .. 6 = Saturday.
     */
    public void setDayOfWeek(int dayOfWeek) {
        // Does not notify the adapter, so rows already on screen keep the old day's hours until
        // they are rebound.
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Stores the new list by reference and triggers a full rebind.
     */
    public void setList(List<Resource> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public Resource getItem(int position) {
        return list.get(position);
    }

    /**
     * A null listener makes clicks do nothing.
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
        // Inflation uses the activity stored by init.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Resource item = list.get(position);
        holder.name.setText(item.getName());
        holder.location.setText(item.getLocation());
        // Looks up this resource's schedule for the stored weekday. The result can be null.
        ResourceSchedule schedule = item.getScheduleForDay(dayOfWeek);
        // With no schedule the text is set to empty, which also clears hours left on a recycled
        // row. Otherwise the start and finish times fill resource_schedule.
        holder.schedule.setText(schedule == null ? "" : activity.getString(R.string.resource_schedule, schedule.getStartTime(), schedule.getFinishTime()));
        // Picasso is built from the application, and the photo loads into this row's ImageView.
        B2Application.getApi().picasso(application).load(item.getPhotoUrl()).into(holder.photo);
        // The position is read when the click happens, not captured at bind time, so it stays
        // correct after items move.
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
     * Finds the row's four views once when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView location;
        final TextView schedule;

        ViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.row_resource_photo);
            name = v.findViewById(R.id.row_resource_name);
            location = v.findViewById(R.id.row_resource_location);
            schedule = v.findViewById(R.id.row_resource_schedule);
        }
    }
}
