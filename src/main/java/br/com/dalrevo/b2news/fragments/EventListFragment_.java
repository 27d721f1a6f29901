/*
 * Subclass that supplies EventListFragment's dependencies and views. onCreate injects the
 * application, the adapter and the category id argument, and onCreateView inflates the event list
 * layout. onViewCreated then triggers onViewChanged, which looks up each view by id and runs
 * initFragment. onDestroyView clears the views again, which is why the parent's callbacks test
 * mCalendar and mList for null; FragmentBuilder_ creates instances with arguments.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.rest.adapter.EventAdapter_;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventListFragment_
    extends EventListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String M_CATEGORY_ID_ARG = "mCategoryId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed while init_ registers the listener, so the
        // registration lands on onViewChangedNotifier_; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so every lookup
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent defines no layout, so this normally falls through to inflating
        // fragment_event_list.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_event_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        this.mList = null;
        this.emptyView = null;
        this.mCalendar = null;
        this.labelCircle = null;
        this.labelText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
        mAdapter = EventAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come after super so the content view exists; it leads to onViewChanged and thus
        // initFragment on each view creation, including when the view is rebuilt.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EventListFragment_.FragmentBuilder_ builder() {
        return new EventListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The list is found by android.R.id.list; initFragment uses all five views, so it runs
        // only after these lookups.
        mList = ((ExpandableListView) hasViews.internalFindViewById(android.R.id.list));
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        mCalendar = ((MaterialCalendarView) hasViews.internalFindViewById(R.id.event_calendar));
        labelCircle = ((ImageView) hasViews.internalFindViewById(R.id.event_label_circle));
        labelText = ((TextView) hasViews.internalFindViewById(R.id.event_label_text));
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The category id is overwritten only when the key is present; otherwise it keeps the
            // default 0.
            if (args_.containsKey(M_CATEGORY_ID_ARG)) {
                mCategoryId = args_.getInt(M_CATEGORY_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EventListFragment_.FragmentBuilder_, EventListFragment>
    {


        @Override
        public EventListFragment build() {
            // build returns this subclass, so the injection and view binding above apply to
            // fragments made through the builder.
            EventListFragment_ fragment_ = new EventListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the id under the same key that injectFragmentArguments_ reads back in onCreate.
         */
        public EventListFragment_.FragmentBuilder_ mCategoryId(int mCategoryId) {
            args.putInt(M_CATEGORY_ID_ARG, mCategoryId);
            return this;
        }
    }
}
