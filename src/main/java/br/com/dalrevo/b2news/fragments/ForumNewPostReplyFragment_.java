/*
 * Subclass of ForumNewPostReplyFragment that fills in its arguments, its application reference and
 * its view fields, and wires the send button. onCreate registers this fragment with its own
 * notifier and copies the argument Bundle into parentId, postId, replyId and contentReply.
 * onCreateView inflates the reply layout unless the parent supplies a view. onViewCreated then
 * triggers onViewChanged, which looks up the chips input, text area and send button, hooks the
 * button to onSendMessageClick and calls init() last. The nested builder writes the same four
 * values into the Bundle under the key constants, and onDestroyView clears the view references.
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

public final class ForumNewPostReplyFragment_
    extends ForumNewPostReplyFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder, which writes them, and injectFragmentArguments_, which
     * reads them back; renaming one side alone would leave the field unset.
     */
    public final static String CONTENT_REPLY_ARG = "contentReply";
    public final static String PARENT_ID_ARG = "parentId";
    public final static String POST_ID_ARG = "postId";
    public final static String REPLY_ID_ARG = "replyId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration inside init_ land on this fragment's own
        // notifier; restoring the previous notifier afterwards leaves any outer one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup returns
        // null and onViewChanged leaves the fields null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; inflating with attachToParent false
        // leaves adding it to the container to the fragment framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_forum_post_reply_new, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view tree be collected while the fragment
        // instance itself lives on.
        contentView_ = null;
        chips = null;
        post_textarea = null;
        reply_send = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after onCreateView has stored contentView_, so the lookups in onViewChanged
        // can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ForumNewPostReplyFragment_.FragmentBuilder_ builder() {
        return new ForumNewPostReplyFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        chips = ((ChipsInput) hasViews.internalFindViewById(R.id.fragment_forum_post_new_reply_chips_input));
        post_textarea = ((EditText) hasViews.internalFindViewById(R.id.fragment_forum_post_new_reply_content));
        reply_send = ((Button) hasViews.internalFindViewById(R.id.fragment_forum_post_new_reply_send));
        // If the layout has no send button, no listener is set and the rest of the binding still
        // runs.
        if (reply_send!= null) {
            reply_send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumNewPostReplyFragment_.this.onSendMessageClick();
                }

            }
            );
        }
        // init() is called last, after all three view fields have been assigned.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // containsKey matters because getInt returns 0 for a missing key; absent keys leave the
        // fields at their existing values instead of overwriting them with 0 or null.
        if (args_!= null) {
            if (args_.containsKey(PARENT_ID_ARG)) {
                parentId = args_.getInt(PARENT_ID_ARG);
            }
            if (args_.containsKey(POST_ID_ARG)) {
                postId = args_.getInt(POST_ID_ARG);
            }
            if (args_.containsKey(REPLY_ID_ARG)) {
                replyId = args_.getInt(REPLY_ID_ARG);
            }
            if (args_.containsKey(CONTENT_REPLY_ARG)) {
                contentReply = args_.getString(CONTENT_REPLY_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ForumNewPostReplyFragment_.FragmentBuilder_, ForumNewPostReplyFragment>
    {


        @Override
        public ForumNewPostReplyFragment build() {
            ForumNewPostReplyFragment_ fragment_ = new ForumNewPostReplyFragment_();
            // The builder's args Bundle is handed to the fragment as is, so every setter called
            // before build() ends up in it.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ForumNewPostReplyFragment_.FragmentBuilder_ postId(int postId) {
            args.putInt(POST_ID_ARG, postId);
            return this;
        }

        public ForumNewPostReplyFragment_.FragmentBuilder_ parentId(int parentId) {
            args.putInt(PARENT_ID_ARG, parentId);
            return this;
        }

        public ForumNewPostReplyFragment_.FragmentBuilder_ replyId(int replyId) {
            args.putInt(REPLY_ID_ARG, replyId);
            return this;
        }

        public ForumNewPostReplyFragment_.FragmentBuilder_ contentReply(String contentReply) {
            args.putString(CONTENT_REPLY_ARG, contentReply);
            return this;
        }

    }

}
