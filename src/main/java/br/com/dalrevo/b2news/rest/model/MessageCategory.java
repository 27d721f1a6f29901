/*
 * Message category with a string id and a name, either parsed from JSON or built in code.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class MessageCategory {

    @Expose
    private String id;

    @Expose
    private String name;

    /**
     * Lets the object be created empty, as Gson does when parsing; the second constructor builds
     * categories directly.
     */
    public MessageCategory() {
    }

    public MessageCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
