package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * Topic and content sent when a forum post is edited.
 */
public class PostEdit {

    /**
     * A field left unset stays null and is not sent.
     */
    @Expose
    private String topic;

    @Expose
    private String content;

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
