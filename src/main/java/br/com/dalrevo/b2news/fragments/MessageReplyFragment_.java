/*
 * Adds argument and view wiring to MessageReplyFragment. onCreate reads messageId and sets
 * application before the base onCreate logs its content event. After the view exists,
 * onViewChanged binds the text area and the send button, routes clicks to onSendMessageClick and
 * calls init. The builder stores messageId as a Serializable under the key the fragment reads
 * back.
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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageReplyFragment_
        extends MessageReplyFragment
        implements HasViews, OnViewChangedListener
{

    public final static String MESSAGE_ID_ARG = "messageId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current so init_ registers with it, then the
        // previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The order matters here. The base onCreate calls application.registerContentEvent, and
        // application is still null until init_ has run.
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
            // fragment_message_reply must contain messageReply_textarea and messageReply_send.
            contentView_ = inflater.inflate(R.layout.fragment_message_reply, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        messageReply_textarea = null;
        messageReply_send = null;
    }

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

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        messageReply_textarea = ((EditText) hasViews.internalFindViewById(R.id.messageReply_textarea));
        messageReply_send = ((Button) hasViews.internalFindViewById(R.id.messageReply_send));
        // If the button id is missing, no click handler is attached and nothing can trigger
        // onSendMessageClick from this view.
        if (messageReply_send != null) {
            messageReply_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageReplyFragment_.this.onSendMessageClick();
                }
            });
        }
        // init runs after both fields are set, because applyStyle uses messageReply_send.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(MESSAGE_ID_ARG)) {
                // The value was stored with putSerializable, so it is read with getSerializable
                // and cast back to Integer. A missing key leaves messageId null.
                messageId = ((Integer) args.getSerializable(MESSAGE_ID_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<MessageReplyFragment_.FragmentBuilder_, MessageReplyFragment> {


        @Override
        public MessageReplyFragment build() {
            MessageReplyFragment_ fragment_ = new MessageReplyFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MessageReplyFragment_.FragmentBuilder_ messageId(Integer messageId) {
            // The value is a boxed Integer, so a null passed in is stored and read back as null.
            args.putSerializable(MESSAGE_ID_ARG, messageId);
            return this;
        }

    }

}
