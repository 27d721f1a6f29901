/*
 * Adds argument and view wiring to MessageListFragment. onCreate reads mCategoryId from the
 * arguments and sets the application and adapter. Once the view exists, onViewChanged finds the
 * list, the empty view and the swipe layout, then calls initFragment. The builder writes
 * mCategoryId under the key the fragment reads back.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.rest.adapter.MessageListAdapter_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageListFragment_
        extends MessageListFragment
        implements HasViews, OnViewChangedListener
{

    public final static String M_CATEGORY_ID_ARG = "mCategoryId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current so that init_ registers with it. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the adapter already exists when onResume calls
        // refreshMessageList.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // fragment_message_list must contain android.R.id.list, empty_view and swipe_container
            // for onViewChanged to find them.
            contentView_ = inflater.inflate(R.layout.fragment_message_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mList = null;
        emptyView = null;
        // Nulling mSwipe here is why refreshMessageList's success path checks it before use.
        mSwipe = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
        // The adapter is kept across view recreation because onDestroyView does not clear it.
        // initFragment calls init on it and sets it on each new ListView.
        mAdapter = MessageListAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mList = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        mSwipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        // initFragment runs only after all three views are assigned, because it dereferences each
        // of them.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // If the key is absent, mCategoryId stays at 0.
            if (args.containsKey(M_CATEGORY_ID_ARG)) {
                mCategoryId = args.getInt(M_CATEGORY_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<MessageListFragment_.FragmentBuilder_, MessageListFragment> {


        @Override
        public MessageListFragment build() {
            MessageListFragment_ fragment_ = new MessageListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MessageListFragment_.FragmentBuilder_ mCategoryId(int mCategoryId) {
            args.putInt(M_CATEGORY_ID_ARG, mCategoryId);
            return this;
        }

    }

}
