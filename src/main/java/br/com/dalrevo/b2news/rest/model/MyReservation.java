/*
 * Holds one reservation together with the resource's name, location and photo, as read from JSON
 * by Gson, so a list of reservations can show resource details without a separate lookup per
 * resource. It has getters only and no logic.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class MyReservation {

    @Expose
    private int id;

    @Expose
    private int resourceId;

    @Expose
    private int userId;

    /**
     * Gson parses these into Date using whatever date format its instance is configured with, and
     * nothing here checks that start comes before finish.
     */
    @Expose
    private Date startDatetime;

    @Expose
    private Date finishDatetime;

    @Expose
    private int resourcePhotoId;

    @Expose
    private String resourceName;

    @Expose
    private String resourceLocation;

    @Expose
    private String resourcePhotoUrl;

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

    public int getResourcePhotoId() {
        return resourcePhotoId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourceLocation() {
        return resourceLocation;
    }

    public String getResourcePhotoUrl() {
        return resourcePhotoUrl;
    }
}
