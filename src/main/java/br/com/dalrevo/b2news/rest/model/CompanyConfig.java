/*
 * Company settings: a numeric id and the nested appearance object.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class CompanyConfig {

    @Expose
    private int id;

    /**
     * Parsed as a nested Appearance object, or null when the key is absent.
     */
    @Expose
    private Appearance appearance;

    public int getId() {
        return id;
    }

    public Appearance getAppearance() {
        return appearance;
    }
}
