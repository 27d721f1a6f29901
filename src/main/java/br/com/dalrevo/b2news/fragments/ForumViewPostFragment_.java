/*
 * Binds ForumViewPostFragment to its layout and arguments. onCreate reads the postId argument and
 * sets the application before the base onCreate runs. onCreateView inflates the post details
 * layout, and onViewCreated then triggers onViewChanged, which looks up every view field and calls
 * initFragment. onDestroyView clears the view and all view fields, so callbacks that arrive later
 * see nulls. Instances are made through builder(), which stores postId in the arguments bundle.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.components.RoundedImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForumViewPostFragment_
    extends ForumViewPostFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this fragment as a view-change listener from onCreate, and notifies it once the view
     * exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public final static String POST_ID_ARG = "postId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only while init_ runs, so the listener registration in init_
        // attaches this fragment to its own notifier. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Looks views up in the inflated layout. Before onCreateView, or after onDestroyView, it
     * returns null for every id.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // When the superclass supplies no view, the post details layout is inflated without
            // attaching it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_forum_post_details, container, false);
        }
        return contentView_;
    }

    /**
     * Dropping these references lets the old view hierarchy be released while the fragment lives
     * on. It also makes the null checks in the base class's callbacks skip their view updates.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        post_user_container = null;
        post_user_photo = null;
        post_name = null;
        post_date = null;
        post_topic = null;
        post_text = null;
        fragment_new_message = null;
        files_options = null;
        files_qtd = null;
        edit_files = null;
        files_container = null;
        new_post_reply = null;
        new_post_reply_ic = null;
        new_post_reply_text = null;
        post_edit = null;
        post_edit_ic = null;
        post_edit_text = null;
        post_replies_text = null;
        table = null;
    }

    /**
     * Runs before super.onCreate, so postId and application are already set when the views are
     * bound later.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ForumViewPostFragment_.FragmentBuilder_ builder() {
        return new ForumViewPostFragment_.FragmentBuilder_();
    }

    /**
     * Binds every view field and then runs initFragment, which needs all of them. An id that is
     * absent from the layout leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        post_user_container = (LinearLayout) hasViews.internalFindViewById(R.id.fragment_post_linearLayout_user_container);
        post_user_photo = (RoundedImageView) hasViews.internalFindViewById(R.id.fragment_post_imageview_user);
        post_name = (TextView) hasViews.internalFindViewById(R.id.fragment_post_textView_name);
        post_date = (TextView) hasViews.internalFindViewById(R.id.fragment_post_textView_date);
        post_topic = (TextView) hasViews.internalFindViewById(R.id.fragment_post_textView_topic);
        post_text = (TextView) hasViews.internalFindViewById(R.id.fragment_post_textView_text);
        fragment_new_message = hasViews.internalFindViewById(R.id.fragment_new_message);
        files_options = (LinearLayout) hasViews.internalFindViewById(R.id.fragment_post_linearLayout_files_options);
        files_qtd = (TextView) hasViews.internalFindViewById(R.id.forum_post_files_qtd);
        edit_files = (ImageView) hasViews.internalFindViewById(R.id.fragment_post_edit_files);
        files_container = (LinearLayout) hasViews.internalFindViewById(R.id.fragment_post_linearLayout_files);
        new_post_reply = (LinearLayout) hasViews.internalFindViewById(R.id.fragment_forum_post_new_reply);
        new_post_reply_ic = (ImageView) hasViews.internalFindViewById(R.id.fragment_forum_post_new_reply_ic);
        new_post_reply_text = (TextView) hasViews.internalFindViewById(R.id.fragment_forum_post_new_reply_text);
        post_edit = (LinearLayout) hasViews.internalFindViewById(R.id.fragment_forum_post_edit);
        post_edit_ic = (ImageView) hasViews.internalFindViewById(R.id.fragment_forum_post_edit_ic);
        post_edit_text = (TextView) hasViews.internalFindViewById(R.id.fragment_forum_post_edit_text);
        post_replies_text = (TextView) hasViews.internalFindViewById(R.id.fragment_post_textView_textReplies);
        table = (TableLayout) hasViews.internalFindViewById(R.id.fragment_post_reply_container);
        initFragment();
    }

    /**
     * Without a postId argument, postId stays 0.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(POST_ID_ARG)) {
                postId = args_.getInt(POST_ID_ARG);
            }
        }
    }

    /**
     * Creates the fragment and attaches the builder's argument bundle to it in build, so postId
     * must be called before build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ForumViewPostFragment_.FragmentBuilder_, ForumViewPostFragment>
    {


        @Override
        public ForumViewPostFragment build() {
            ForumViewPostFragment_ fragment_ = new ForumViewPostFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the id under the key that injectFragmentArguments_ reads.
         */
        public ForumViewPostFragment_.FragmentBuilder_ postId(int postId) {
            args.putInt(POST_ID_ARG, postId);
            return this;
        }

    }

}
