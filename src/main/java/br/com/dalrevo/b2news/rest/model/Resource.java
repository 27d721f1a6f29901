/*
 * Bookable resource read from JSON by Gson, whose weekly schedule is a list of ResourceSchedule
 * entries that getScheduleForDay searches by weekday.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

@SuppressWarnings("unused")
public class Resource {

    @Expose
    private int id;

    @Expose
    private int photoId;

    @Expose
    private int typeId;

    @Expose
    private String name;

    @Expose
    private String description;

    @Expose
    private String location;

    @Expose
    private String photoUrl;

    @Expose
    private List<ResourceSchedule> schedule;

    public int getId() {
        return id;
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public List<ResourceSchedule> getSchedule() {
        return schedule;
    }

    public void setSchedule(List<ResourceSchedule> schedule) {
        this.schedule = schedule;
    }

    /**
     * Walks the schedule in list order and returns the first entry whose weekday equals dayOfWeek,
     * or null when none does, so a second entry for the same day is never returned. schedule must
     * be non-null, because the loop dereferences it directly.
     */
    public ResourceSchedule getScheduleForDay(int dayOfWeek) {
        for(ResourceSchedule resourceSchedule : schedule) {
            if (resourceSchedule.getWeekday() == dayOfWeek) {
                return resourceSchedule;
            }
        }
        return null;
    }
}
