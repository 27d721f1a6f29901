/*
 * Holds a single href, set in code for a link body.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class LinkContent {

    @Expose
    private String href;

    public void setHref(String href) {
        this.href = href;
    }
}
