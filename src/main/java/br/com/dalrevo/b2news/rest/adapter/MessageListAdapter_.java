package br.com.dalrevo.b2news.rest.adapter;

import android.content.Context;

/**
 * Subclass that injects the root context and runs init, as an @EBean does.
 */
public final class MessageListAdapter_
    extends MessageListAdapter
{

    private Context context_;

    private MessageListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MessageListAdapter_ getInstance_(Context context) {
        return new MessageListAdapter_(context);
    }

    /**
     * Sets the inherited context field before init runs, so init and getView already find it.
     */
    private void init_() {
        this.context = context_;
        init(context_);
    }

}
