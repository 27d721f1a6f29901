/*
 * Subclass of NotificationListFragment that supplies its application, its adapter, its layout and
 * its view references. onCreate registers the fragment with its own OnViewChangedNotifier and
 * fills the injected fields. onCreateView keeps the root view, inflating
 * fragment_notification_list when the parent returns none. onViewCreated triggers onViewChanged,
 * which assigns the list, empty view, swipe layout and mark-all button and then calls
 * initFragment. onDestroyView nulls the view fields, and the parent's mSwipe null checks depend on
 * that.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.rest.adapter.NotificationAdapter_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationListFragment_ extends NotificationListFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration inside init_ must go to this fragment's notifier, and mAdapter
        // and application must be set before super.onCreate, hence the swap and the order.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Nullable
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span between onCreateView and onDestroyView.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_notification_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mList = null;
        emptyView = null;
        mSwipe = null;
        fragment_notification_list__button_markasread = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
        // The adapter instance comes from NotificationAdapter_.getInstance_ with the host
        // activity; initFragment later calls init on it before attaching it to the list.
        mAdapter = NotificationAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow onCreateView, which stored contentView_; otherwise every lookup in
        // onViewChanged would return null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(@NonNull HasViews hasViews) {
        mList = hasViews.internalFindViewById(android.R.id.list);
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        mSwipe = hasViews.internalFindViewById(R.id.swipe_container);
        fragment_notification_list__button_markasread = hasViews.internalFindViewById(R.id.fragment_notification_list__button_markasread);
        // initFragment dereferences all four view fields, so it runs only after they are assigned.
        initFragment();
    }

    public static final String M_CATEGORY_ID_ARG = "mCategoryId";

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // When the key is absent, mCategoryId stays at the parent's default of 0.
            if (args.containsKey(M_CATEGORY_ID_ARG)) {
                mCategoryId = args.getInt(M_CATEGORY_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NotificationListFragment> {

        @Override
        public NotificationListFragment build() {
            NotificationListFragment_ fragment_ = new NotificationListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Example: builder().mCategoryId(3).build() yields a NotificationListFragment_ whose
         * mCategoryId becomes 3 in onCreate.
         */
        public FragmentBuilder_ mCategoryId(int mCategoryId) {
            args.putInt(M_CATEGORY_ID_ARG, mCategoryId);
            return this;
        }

    }
}
