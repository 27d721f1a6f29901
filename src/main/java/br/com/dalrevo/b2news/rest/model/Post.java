/*
 * Wrapper for a list of forum posts read from JSON with Gson, where the posts sit under an
 * _embedded object whose list field holds one Posts entry per post. Each entry keeps counts and
 * timestamps as strings exactly as received, along with its attached files and a list of user ids
 * to notify. Setters exist for category, topic, content and the notify list, so an entry can also
 * be filled in by the client.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Post {

    @Expose
    private PostBean _embedded;


    public PostBean get_embedded() {
        return _embedded;
    }

    public void set_embedded(PostBean _embedded) {
        this._embedded = _embedded;
    }

    public static class PostBean {
        @Expose
        public List<Posts> list;

        public List<Posts> getList() {
            return list;
        }

        public void setList(List<Posts> list) {
            this.list = list;
        }

        public static class Posts {

            @Expose
            private String id;

            @Expose
            private int category;
            @Expose
            private String topic;
            @Expose
            private String content;
            /**
             * views and replies are strings, not numbers, so callers must parse them before doing
             * any arithmetic.
             */
            @Expose
            private String views;
            @Expose
            private String replies;
            /**
             * Timestamps are kept as raw strings, and no date parsing happens here.
             */
            @Expose
            private String created_at;
            @Expose
            private String created_by;
            @Expose
            private String created_by_photo;
            @Expose
            private String last_reply_at;
            @Expose
            private String last_reply_by;
            @Expose
            private boolean post_edit;

            @Expose
            List<ForumPostFile> files;

            /**
             * Starts empty so setUsersNotify can append without a null check; repeated calls
             * accumulate ids and keep duplicates.
             */
            @Expose
            ArrayList<Integer> users = new ArrayList<>();


            public String getId() {
                return id;
            }

            public void setCategory(int category) {
                this.category = category;
            }

            public String getTopic() {
                return topic;
            }

            public void setTopic(String topic) {
                this.topic = topic;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getViews() { return views; }

            public String getReplies() {
                return replies;
            }

            public String getCreatedAt() {
                return created_at;
            }

            public String getCreatedBy() {
                return created_by;
            }

            public String getUserPhoto() { return created_by_photo; }

            public String getLastReplyAt() {
                return last_reply_at;
            }

            public String getLastReplyBy() {
                return last_reply_by;
            }

            /**
             * Returns the post_edit flag exactly as the server sent it.
             */
            public boolean getPostEditable() { return post_edit; }

            public List<ForumPostFile> getFiles() {
                return files;
            }

            public void setUsersNotify(ArrayList<Integer> users) {
                this.users.addAll(users);
            }
        }
    }

}
