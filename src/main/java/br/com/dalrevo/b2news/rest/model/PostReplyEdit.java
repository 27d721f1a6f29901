package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * Content sent when a forum reply is edited.
 */
public class PostReplyEdit {

    /**
     * Null until setContent. An unset value is left out of the body.
     */
    @Expose
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
