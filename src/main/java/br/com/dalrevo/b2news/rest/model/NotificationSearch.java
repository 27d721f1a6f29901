/*
 * One notification result read from JSON by Gson. The outer fields say what it is and who it is
 * for, and the nested Description holds its text plus the id of the related news, event, message
 * or post. The icon URL and read date can be changed locally after parsing.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class NotificationSearch {

    @Expose
    int notificationuser_id;

    @Expose
    String name;

    @Expose
    String type;

    @Expose
    String iconUrl;

    @Expose
    Description description;

    /**
     * Every related id is kept as a String, and each is null when the notification does not point
     * at that kind of item.
     */
    public class Description {

        @Expose
        private String title;

        @Expose
        private String body;

        @Expose
        private String news_id;

        @Expose
        private String eventId;

        @Expose
        private String messageId;

        @Expose
        private String postId;

        public String getTitle() { return title; }

        public String getBody() { return body; }

        public String getNewsId() { return news_id; }

        public String getEventId() { return eventId; }

        public String getMessageId() { return messageId; }

        public String getPostId() { return postId; }

    }
    @Expose
    private Date read_date;

    public int getNotificationuserId() { return notificationuser_id; }

    public String getName() { return name; }

    public String getType() { return type; }

    public String getIconUrl() { return iconUrl; }

    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public Description getDescription() { return description; }

    public void setReadDate(Date read_date) { this.read_date = read_date; }

    public Date getReadDate() { return read_date; }

}
