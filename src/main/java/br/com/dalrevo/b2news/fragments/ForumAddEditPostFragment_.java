/*
 * Concrete fragment, built through FragmentBuilder_, that wires up the base form. In onCreate it
 * reads the arguments into fields and sets application before the base onCreate uses it.
 * onCreateView inflates the layout, and onViewCreated fires onViewChanged, which binds the views,
 * attaches the send click and calls init. onDestroyView drops every view reference.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;

import com.pchmn.materialchips.ChipsInput;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForumAddEditPostFragment_
    extends ForumAddEditPostFragment
    implements HasViews, OnViewChangedListener
{

    public static final String CATEGORY_ID_ARG = "categoryId";
    public static final String POST_CONTENT_ARG = "postContent";
    public static final String POST_ID_ARG = "postId";
    public static final String POST_TOPIC_ARG = "postTopic";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside init_ attaches to it, then
        // restores the previous notifier. init_ must run before super.onCreate because the base
        // onCreate reads application.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView. The cast is unchecked, so a wrong
     * type fails at the caller.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null here, so the layout is inflated.
        // attachToRoot is false because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_forum_post_add_edit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets the old views be released while the fragment instance
        // lives on, for example on the back stack.
        contentView_ = null;
        post_topic = null;
        post_textarea = null;
        post_send = null;
        post_remove = null;
        chips = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying the notifier triggers onViewChanged below with this fragment as the view
        // source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ForumAddEditPostFragment_.FragmentBuilder_ builder() {
        return new ForumAddEditPostFragment_.FragmentBuilder_();
    }

    /**
     * The click listener is attached only if the send button exists in the layout. init is called
     * last because it reads every bound view field.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        post_topic = ((EditText) hasViews.internalFindViewById(R.id.fragment_forum_post_new_topic));
        post_textarea = ((EditText) hasViews.internalFindViewById(R.id.fragment_forum_post_new_content));
        post_send = ((Button) hasViews.internalFindViewById(R.id.fragment_forum_post_new_send));
        post_remove = ((Button) hasViews.internalFindViewById(R.id.fragment_forum_post_remove));
        chips = ((ChipsInput) hasViews.internalFindViewById(R.id.fragment_forum_post_new_chips_input));
        View view_fragment_forum_post_new_send = hasViews.internalFindViewById(R.id.fragment_forum_post_new_send);
        if (view_fragment_forum_post_new_send!= null) {
            view_fragment_forum_post_new_send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumAddEditPostFragment_.this.onSendMessageClick();
                }

            }
            );
        }
        init();
    }

    /**
     * An absent key leaves the field at its default; for example, with no postId argument postId
     * stays 0 and the form opens in create mode.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(CATEGORY_ID_ARG)) {
                categoryId = args_.getInt(CATEGORY_ID_ARG);
            }
            if (args_.containsKey(POST_ID_ARG)) {
                postId = args_.getInt(POST_ID_ARG);
            }
            if (args_.containsKey(POST_TOPIC_ARG)) {
                postTopic = args_.getCharSequence(POST_TOPIC_ARG);
            }
            if (args_.containsKey(POST_CONTENT_ARG)) {
                postContent = args_.getCharSequence(POST_CONTENT_ARG);
            }
        }
    }

    /**
     * Collects values in the args bundle that FragmentBuilder provides. build sets that bundle as
     * the fragment's arguments, where injectFragmentArguments_ reads it. Example:
     * builder().postId(7).postTopic("t").build() returns a fragment in edit mode.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ForumAddEditPostFragment_.FragmentBuilder_, ForumAddEditPostFragment>
    {


        @Override
        public ForumAddEditPostFragment build() {
            ForumAddEditPostFragment_ fragment_ = new ForumAddEditPostFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ForumAddEditPostFragment_.FragmentBuilder_ categoryId(int categoryId) {
            args.putInt(CATEGORY_ID_ARG, categoryId);
            return this;
        }

        public ForumAddEditPostFragment_.FragmentBuilder_ postId(int postId) {
            args.putInt(POST_ID_ARG, postId);
            return this;
        }

        public ForumAddEditPostFragment_.FragmentBuilder_ postTopic(CharSequence postTopic) {
            args.putCharSequence(POST_TOPIC_ARG, postTopic);
            return this;
        }

        public ForumAddEditPostFragment_.FragmentBuilder_ postContent(CharSequence postContent) {
            args.putCharSequence(POST_CONTENT_ARG, postContent);
            return this;
        }

    }

}
