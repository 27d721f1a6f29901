/*
 * Models the user's notification list as Gson reads it: an outer object, a bean holding the list,
 * and one entry per notification with its id, a Description of what it refers to and its read
 * date. The read date is the only field with a setter, so a caller can mark an entry read in
 * memory without fetching again. Description's getters map snake_case keys such as news_id to
 * camel-case names, while eventId, messageId and postId already arrive in camel case.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

/**
 * The user's notifications in an "_embedded" envelope. Keys follow NotificationSearch.
 */
public class Notification {

    @Expose
    private NotificationBean _embedded;

    public NotificationBean get_embedded() {
        return _embedded;
    }

    public static class NotificationBean {
        @Expose
        private List<Notifications> list;

        public List<Notifications> getList() {
            return list;
        }

        public static class Notifications {

            /**
             * Read as a JSON number into an int; a missing key leaves 0.
             */
            @Expose
            private int notificationuser_id;

            @Expose
            private Description description;

            /**
             * Null while unread.
             */
            @Expose
            private Date read_date;

            public int getNotificationuserId() {
                return notificationuser_id;
            }

            public Description getDescription() {
                return description;
            }

            public Date getReadDate() {
                return read_date;
            }

            /**
             * Changes only this object in memory; nothing here sends the date back to the server.
             */
            public void setReadDate(Date read_date) {
                this.read_date = read_date;
            }

            /**
             * What the notification points at: at most one of the ids or the page slug is set.
             */
            public static class Description {
                @Expose
                private String title;
                @Expose
                private String body;
                /**
                 * news_id is snake case, unlike the three id keys below, so the JSON must match
                 * each spelling exactly.
                 */
                @Expose
                private String news_id;
                @Expose
                private String eventId;
                @Expose
                private String messageId;
                @Expose
                private String postId;
                @Expose
                private String page;

                public String getTitle() {
                    return title;
                }

                public String getBody() {
                    return body;
                }

                public String getNewsId() {
                    return news_id;
                }

                public String getEventId() {
                    return eventId;
                }

                public String getMessageId() {
                    return messageId;
                }

                public String getPostId() {
                    return postId;
                }

                public String getPage() {
                    return page;
                }
            }
        }
    }
}
