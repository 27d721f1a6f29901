/*
 * Subclass that binds ResourceListFragment to its layout: it inflates the view, looks up the four
 * view fields, attaches the date button's click handler, injects the application and then calls
 * initFragment. Lifecycle order drives it: onCreate registers this instance for view
 * notifications, onViewCreated fires onViewChanged, and onDestroyView clears the view fields,
 * which is why the parent's callbacks test them for null. builder() creates instances that carry
 * an argument bundle.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResourceListFragment_ extends ResourceListFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so init_ registers the listener on it, then restores
        // the previous one. init_ runs before super.onCreate, so application is set before the
        // parent's own onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null when there is no view, that is before onCreateView or after onDestroyView.
     */
    public <T extends android.view.View> T internalFindViewById(int id) {
        return ((contentView_ == null) ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the layout when the parent supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_resource_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets callbacks that arrive after the view is gone detect that through
        // their null checks.
        contentView_ = null;
        mList = null;
        emptyView = null;
        mSwipe = null;
        btnScheduleDate = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = B2Application_.getInstance();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResourceListFragment_.FragmentBuilder_ builder() {
        return new ResourceListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views must be looked up before initFragment, which uses all four of these fields.
        mList = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.empty_view));
        mSwipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        btnScheduleDate = ((Button) hasViews.internalFindViewById(R.id.btn_schedule_date));
        View view_btn_schedule_date = hasViews.internalFindViewById(R.id.btn_schedule_date);
        if (view_btn_schedule_date != null) {
            view_btn_schedule_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceListFragment_.this.btnScheduleDateClicked();
                }
            });
        }
        // Runs each time a view is created, so the setup repeats whenever the view is recreated.
        initFragment();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ResourceListFragment_.FragmentBuilder_, ResourceListFragment> {

        @Override
        public ResourceListFragment build() {
            // Builds this subclass, so the wiring above is in place.
            ResourceListFragment_ fragment_ = new ResourceListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
