/*
 * Generic wrapper for answers whose data sits under an items key.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Plain list answer: {"items": [...]}.
 */
public class Collection<T> {

    /**
     * Null if the answer has no items key, since Gson leaves absent fields unset.
     */
    @Expose
    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
