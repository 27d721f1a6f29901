/*
 * Builds the body for replying to a message: the caller sets the thread id and the text, and Gson
 * writes both exposed fields.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * Reply sent to a message thread.
 */
public class MessageReply {

    @Expose
    private String messageId;

    @Expose
    private String message;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
