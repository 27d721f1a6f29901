/*
 * Wires MessageDetailsFragment through the AndroidAnnotations API. During onCreate it reads msg_id
 * from the arguments and fetches the application and adapter singletons. The view comes from
 * R.layout.fragment_message_details. onViewCreated triggers onViewChanged, which looks up each
 * view by id and then calls initFragment, so the base class only starts once its fields are bound.
 * onDestroyView nulls those fields again, which is what the base class's null checks in late
 * callbacks rely on. FragmentBuilder_ creates instances with msg_id stored in the arguments.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.rest.adapter.MessageReplyAdapter_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageDetailsFragment_
    extends MessageDetailsFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Argument key under which the builder stores msg_id and from which injectFragmentArguments_
     * reads it.
     */
    public final static String MSG_ID_ARG = "msg_id";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageDetailsFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one while init_ registers its listener, then
        // restores the previous notifier. This keeps the registration attached to this fragment
        // only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is unset
        // then.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class provides no view of its own, so the fixed layout is inflated unless super
        // returns one.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_message_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields lets the base class's pending network callbacks see null and skip
        // the view work.
        contentView_ = null;
        mList = null;
        emptyView = null;
        mSwipe = null;
        message = null;
        fragment_new_message = null;
        message_detail_new = null;
    }

    /**
     * Runs before super.onCreate, so msg_id, application and mAdapter are set before any base
     * lifecycle code uses them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
        mAdapter = MessageReplyAdapter_.getInstance_(getActivity());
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
        // The list uses the platform id android.R.id.list, so the layout must declare that id.
        mList = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        mSwipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.message_details_swipe_container));
        message = ((TextView) hasViews.internalFindViewById(R.id.message_detail_text));
        fragment_new_message = hasViews.internalFindViewById(R.id.fragment_new_message);
        message_detail_new = ((Button) hasViews.internalFindViewById(R.id.message_detail_new));
        // Called last, because initFragment dereferences every field bound above.
        initFragment();
    }

    /**
     * When the key is missing, msg_id keeps its default of 0.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(MSG_ID_ARG)) {
                msg_id = args_.getInt(MSG_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MessageDetailsFragment>
    {


        @Override
        public MessageDetailsFragment build() {
            MessageDetailsFragment_ fragment_ = new MessageDetailsFragment_();
            // args is the bundle filled by msg_id(int), so the id reaches the fragment through its
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ msg_id(int msg_id) {
            args.putInt(MSG_ID_ARG, msg_id);
            return this;
        }

    }

}
