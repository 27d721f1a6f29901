/*
 * Holds the name, download URL and MIME type of an attachment.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * File attached to a forum post.
 */
public class ForumPostFile {

    @Expose
    private String name;

    @Expose
    private String url;

    /**
     * The field keeps the JSON key mime_type, and getMimeType exposes it.
     */
    @Expose
    private String mime_type;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mime_type;
    }
}
