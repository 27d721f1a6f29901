package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * Opening hours of a resource on one weekday.
 */
public class ResourceSchedule {

    /**
     * 0 = Sunday .. 6 = Saturday.
     */
    @Expose
    private int weekday;

    /**
     * "HH:mm".
     */
    @Expose
    private String startTime;

    /**
     * Same zero-padded "HH:mm" form as startTime, so text order follows time order: "09:00" sorts
     * before "18:00".
     */
    @Expose
    private String finishTime;

    public int getWeekday() {
        return weekday;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }
}
