/*
 * Carries one row of the user's message list as Gson reads it; the creation time stays raw text,
 * and getCreatedAt maps the snake_case key.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * Row of the user's message list.
 */
public class MessageList {

    @Expose
    private String id;

    @Expose
    private String subject;

    @Expose
    private String created_at;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getCreatedAt() {
        return created_at;
    }
}
