/*
 * Subclass of NewsListFragment that supplies its injected fields, its layout and its view
 * references through the AndroidAnnotations view-change mechanism. onCreate registers the fragment
 * with its own OnViewChangedNotifier and fills the application, the four adapters and the category
 * argument. onCreateView keeps the root view, and onViewCreated then triggers onViewChanged, which
 * looks up each view by id through internalFindViewById and calls initFragment. onDestroyView
 * clears those references so none of them outlive the view, and FragmentBuilder_ creates an
 * instance carrying a category id argument.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.rest.adapter.EventAdapter_;
import br.com.dalrevo.b2news.rest.adapter.ForumPostAdapter_;
import br.com.dalrevo.b2news.rest.adapter.MessageListAdapter_;
import br.com.dalrevo.b2news.rest.adapter.NotificationAdapter_;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsListFragment_ extends NewsListFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier as the current one and returns the
        // earlier one, so the registration inside init_ lands on onViewChangedNotifier_; the
        // earlier notifier is put back afterwards. init_ runs before super.onCreate so the
        // injected fields are already set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Nullable
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup in that window
        // gives a null view.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class is kept; the layout is inflated only when the parent
        // returns null, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mList = null;
        emptyView = null;
        offlineView = null;
        mSwipe = null;
        progressBar = null;
        tvShowMore = null;
        mList_vw = null;
        mCalendar = null;
        elvEventsList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read here, during onCreate, so mCategoryId is set before any view exists.
        injectFragmentArguments_();
        application = B2Application_.getInstance();
        notificationAdapter = NotificationAdapter_.getInstance_(getActivity());
        mAdapter = EventAdapter_.getInstance_(getActivity());
        messageListAdapter = MessageListAdapter_.getInstance_(getActivity());
        forumPostAdapter = ForumPostAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored contentView_, so the lookups in onViewChanged can
        // find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(@NonNull HasViews hasViews) {
        mList = hasViews.internalFindViewById(android.R.id.list);
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        offlineView = hasViews.internalFindViewById(R.id.offline_view);
        mSwipe = hasViews.internalFindViewById(R.id.swipe_container);
        progressBar = hasViews.internalFindViewById(R.id.progres_bar);
        tvShowMore = hasViews.internalFindViewById(R.id.uiTvShowMore);
        mList_vw = hasViews.internalFindViewById(R.id.list_vw);
        mCalendar = hasViews.internalFindViewById(R.id.event_calendar);
        elvEventsList = hasViews.internalFindViewById(R.id.uiEventsList);
        // initFragment is called only after every view field above has been assigned.
        initFragment();
    }

    public static final String M_CATEGORY_ID_ARG = "mCategoryId";

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // When the key is absent, mCategoryId keeps whatever value the parent class gives it.
            if (args.containsKey(M_CATEGORY_ID_ARG)) {
                mCategoryId = args.getInt(M_CATEGORY_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NewsListFragment> {

        @Override
        public NewsListFragment build() {
            NewsListFragment_ fragment_ = new NewsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Example: builder().mCategoryId(5).build() stores 5 under "mCategoryId", and
         * injectFragmentArguments_ copies it back into mCategoryId in onCreate.
         */
        public FragmentBuilder_ mCategoryId(int mCategoryId) {
            args.putInt(M_CATEGORY_ID_ARG, mCategoryId);
            return this;
        }

    }
}
