package br.com.dalrevo.b2news.models;

import com.google.gson.annotations.Expose;

/**
 * A user taking part in a chat; id is the user's id.
 */
public class Participant {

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
