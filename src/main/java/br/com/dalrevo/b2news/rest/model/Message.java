package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * Message sent to the company. The server answers with the created message and its id.
 */
public class Message {

    /**
     * The id comes only from the server's answer, so it has no setter.
     */
    @Expose
    private String id;

    @Expose
    private String subject;

    @Expose
    private String message;

    /**
     * A string, like MessageCategory's id.
     */
    @Expose
    private String categoryId;

    @Expose
    private String extra;

    public String getId() {
        return id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
