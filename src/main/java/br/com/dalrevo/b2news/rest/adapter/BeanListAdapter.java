/*
 * Holds the item list and context for BaseAdapter subclasses and answers count, item and id from
 * the list; subclasses supply the row views.
 */
package br.com.dalrevo.b2news.rest.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapter beans: the rows' items and the context that inflates them.
 */
public abstract class BeanListAdapter<T> extends BaseAdapter {

    @RootContext
    Context context;

    /**
     * Starts empty, so counts are 0 before setList. setList keeps the given list object itself.
     */
    List<T> list = new ArrayList<>();

    public void init(Context context) {
        this.context = context;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }
}
