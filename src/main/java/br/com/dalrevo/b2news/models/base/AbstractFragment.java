package br.com.dalrevo.b2news.models.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the chat screens: inflates layoutId, then binds the views, sets the listeners and loads
 * the data, in that order.
 */
public abstract class AbstractFragment extends Fragment {

    /**
     * Must be set before onCreateView runs; 0 is not a layout resource, so inflating it fails.
     */
    protected int layoutId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutId, container, false);
        // Views are bound before the listeners that use them, and the data loads last, once both
        // are ready; the view is not attached yet.
        initComponent(v, savedInstanceState);
        initListeners();
        initData();
        return v;
    }

    protected abstract void initComponent(View v, Bundle savedInstanceState);

    protected abstract void initListeners();

    protected abstract void initData();
}
