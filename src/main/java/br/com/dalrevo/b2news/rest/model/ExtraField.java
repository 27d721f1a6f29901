/*
 * Caption and value pair read from JSON.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class ExtraField {

    @Expose
    private String caption;

    @Expose
    private String value;
}
