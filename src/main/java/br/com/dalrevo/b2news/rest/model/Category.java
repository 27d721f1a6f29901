/*
 * Category with a numeric id and a name, read from JSON.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class Category {

    @Expose
    private int id;

    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
