/*
 * Holds the text of a new chat message; the caller sets it, and Gson writes that one field.
 */
package br.com.dalrevo.b2news.rest.request;

import com.google.gson.annotations.Expose;

/**
 * Body of POST /api/chat/{id}/message.
 */
public class PostChatMessageRequest {

    @Expose
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
