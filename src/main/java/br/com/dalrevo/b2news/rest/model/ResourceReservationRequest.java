package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Body of a new reservation; both times on the same day.
 */
public class ResourceReservationRequest {

    /**
     * Both times travel as Date, so their text form comes from the Gson date setup.
     */
    @Expose
    private Date startDatetime;

    @Expose
    private Date finishDatetime;

    public ResourceReservationRequest(Date startDatetime, Date finishDatetime) {
        this.startDatetime = startDatetime;
        this.finishDatetime = finishDatetime;
    }
}
