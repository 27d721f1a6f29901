/*
 * One model covers two answer shapes. Month listings fill _embedded with summary events. A single
 * event fills the top-level fields. Callers read whichever part their call returns.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

/**
 * A month's events come in the "_embedded" envelope; a single event (getEvent) comes with its
 * own keys at the top level.
 */
public class Event {

    /**
     * Null in a single-event answer, because that envelope is absent.
     */
    @Expose
    private EventsBean _embedded;

    /**
     * These top-level fields stay null when the answer is a month listing.
     */
    @Expose
    private String title;
    @Expose
    private Date startDate;
    @Expose
    private Date finishDate;
    @Expose
    private String location;
    @Expose
    private String description;

    public EventsBean get_embedded() {
        return _embedded;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Holds the month's event summaries under the list key.
     */
    public static class EventsBean {
        @Expose
        private List<Events> list;

        public List<Events> getList() {
            return list;
        }

        /**
         * Summary entry with an id, title, start date and location, but no finish date or
         * description.
         */
        public static class Events {
            @Expose
            private int id;
            @Expose
            private String title;
            @Expose
            private Date startDate;
            @Expose
            private String location;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public Date getStartDate() {
                return startDate;
            }

            public String getLocation() {
                return location;
            }
        }
    }
}
