/*
 * Plain reservation record tying a user to a resource over a time span, read from JSON by Gson,
 * with getters only.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class ResourceReservation {

    @Expose
    private int id;

    @Expose
    private int resourceId;

    @Expose
    private int userId;

    /**
     * These become Date values through Gson, and nothing here checks that the span is ordered.
     */
    @Expose
    private Date startDatetime;

    @Expose
    private Date finishDatetime;

    public int getId() {
        return id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getUserId() {
        return userId;
    }

    public Date getStartDatetime() {
        return startDatetime;
    }

    public Date getFinishDatetime() {
        return finishDatetime;
    }
}
