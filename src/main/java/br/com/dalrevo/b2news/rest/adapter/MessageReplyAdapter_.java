package br.com.dalrevo.b2news.rest.adapter;

import android.content.Context;

/**
 * Subclass that injects the root context and runs init, as an @EBean does.
 */
public final class MessageReplyAdapter_
    extends MessageReplyAdapter
{

    private Context context_;

    private MessageReplyAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MessageReplyAdapter_ getInstance_(Context context) {
        return new MessageReplyAdapter_(context);
    }

    /**
     * Sets the inherited context field before init runs, so init and getView already find it.
     */
    private void init_() {
        this.context = context_;
        init(context_);
    }

}
