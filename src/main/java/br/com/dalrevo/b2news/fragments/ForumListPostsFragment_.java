/*
 * Concrete fragment that supplies the base class's dependencies and view references. onCreate
 * reads the categoryId argument and assigns the application and the adapter. onCreateView inflates
 * fragment_forum_posts. onViewCreated then triggers onViewChanged, which looks up every view by id
 * and calls initFragment only after all fields are set. onDestroyView clears those references,
 * which lets late network callbacks in the base class detect a destroyed view. The nested builder
 * creates instances that carry the category id as an argument.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.rest.adapter.ForumPostAdapter_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForumListPostsFragment_
    extends ForumListPostsFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Argument key read by injectFragmentArguments_ and written by the builder's categoryId
     * method.
     */
    public final static String CATEGORY_ID_ARG = "categoryId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed while init_ runs, so registerOnViewChangedListener
        // attaches the listener to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the arguments, the application and the adapter are set
        // before the base lifecycle continues.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T
        extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since the root view is held
        // only in between.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class does not override onCreateView, so the layout is inflated here when super
        // supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_forum_posts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulling mSwipe makes pending refreshPostList callbacks return early instead of touching
        // views that are gone.
        super.onDestroyView();
        contentView_ = null;
        mList = null;
        emptyView = null;
        mSwipe = null;
        new_post = null;
        change_categories = null;
        list_categories = null;
        fragment_post_list_filter = null;
        filter_text = null;
        icon_0 = null;
        icon_1 = null;
        icon_2 = null;
    }

    private void init_(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
        // The adapter is created here against the hosting activity; initFragment later calls its
        // init and attaches it to the list.
        mAdapter = ForumPostAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged below through the notifier registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mList = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        mSwipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.fragment_post_list_swipe_container));
        new_post = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_post_list_new));
        change_categories = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_post_list_change_categories));
        list_categories = ((Spinner) hasViews.internalFindViewById(R.id.fragment_post_list_spinner_change_categories));
        fragment_post_list_filter = ((Spinner) hasViews.internalFindViewById(R.id.fragment_post_list_filter));
        filter_text = ((TextView) hasViews.internalFindViewById(R.id.forum_posts_filter_text));
        icon_0 = ((ImageView) hasViews.internalFindViewById(R.id.fragment_post_list_ic_0));
        icon_1 = ((ImageView) hasViews.internalFindViewById(R.id.fragment_post_list_ic_1));
        icon_2 = ((ImageView) hasViews.internalFindViewById(R.id.fragment_post_list_ic_2));
        // Called last, because initFragment uses every field bound above.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(CATEGORY_ID_ARG)) {
                // Without this argument categoryId keeps its default of 0.
                categoryId = args.getInt(CATEGORY_ID_ARG);
            }
        }
    }

    /**
     * Collects the category id in the argument bundle; build wraps that bundle into a new
     * ForumListPostsFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ForumListPostsFragment>
    {


        @Override
        public ForumListPostsFragment build() {
            ForumListPostsFragment_ fragment_ = new ForumListPostsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ categoryId(int categoryId) {
            args.putInt(CATEGORY_ID_ARG, categoryId);
            return this;
        }

    }

}
