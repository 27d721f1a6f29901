/*
 * Holds one locale entry, its id, code and name, as Gson reads it.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class UserLocale {

    @Expose
    private int id;

    @Expose
    private String code;

    @Expose
    private String name;
}
