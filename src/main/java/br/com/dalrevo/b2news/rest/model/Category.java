package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class Category {

    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String color;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
