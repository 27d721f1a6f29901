/*
 * Feeds an expandable list from a list of events. Each event is one group row with its start date
 * and title, and it expands to exactly one child row with its location. Group and child ids are
 * both the event id and are declared stable, so the list view tracks rows by event. setList
 * replaces the list without notifying, so callers must call notifyDataSetChanged afterwards.
 */
package br.com.dalrevo.b2news.rest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.model.Event;
import br.com.dalrevo.b2news.util.DateUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * One group per event (start date and title) with one child (the location); the child id is the
 * event id.
 */
@EBean
public class EventAdapter extends BaseExpandableListAdapter {

    @RootContext
    Context context;

    /**
     * Empty by default, so the group count is 0 before setList is called.
     */
    private List<Event.EventsBean.Events> list = new ArrayList<>();

    public void init(Context context) {
        this.context = context;
    }

    public void setList(List<Event.EventsBean.Events> list) {
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, even when the location is null; TextView shows a null text as empty.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child's object is the event itself, the same as its group's.
        return list.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Stable ids hold only if event ids are unique in the list.
        return list.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return list.get(groupPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, and only its texts are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_event_group, parent, false);
        }
        Event.EventsBean.Events event = list.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.row_event_date)).setText(DateUtils.convertDateToString(event.getStartDate(), "dd/MM/yyyy HH:mm"));
        ((TextView) convertView.findViewById(R.id.row_event_title)).setText(event.getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_event_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.row_event_place)).setText(list.get(groupPosition).getLocation());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child-click listeners receive taps on the location row.
        return true;
    }
}
