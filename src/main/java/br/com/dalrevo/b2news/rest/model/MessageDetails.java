package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * One message of the user. allow_reply arrives as "1" or "0".
 */
public class MessageDetails {

    @Expose
    private String message;

    @Expose
    private String allow_reply;

    public String getMessage() {
        return message;
    }

    /**
     * Returns the raw "1" or "0", so callers compare strings.
     */
    public String getAllowReply() {
        return allow_reply;
    }
}
