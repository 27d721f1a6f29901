/*
 * Lets Gson fill a message's replies in one pass, from the outer object through the bean to each
 * reply row. Callers reach the rows through get_embedded().getList(), and either step is null when
 * its key is missing from the answer.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Wrapper matching an "_embedded" JSON envelope around the replies of a message.
 */
public class MessageParentReply {

    @Expose
    private MessageReplyBean _embedded;

    public MessageReplyBean get_embedded() {
        return _embedded;
    }

    public static class MessageReplyBean {
        @Expose
        List<Replies> list;

        public List<Replies> getList() {
            return list;
        }

        /**
         * Each reply keeps its text, author name and creation time exactly as sent, with no
         * parsing.
         */
        public static class Replies {

            @Expose
            private String message;

            @Expose
            private String user_name;

            @Expose
            private String created_at;

            public String getMessage() {
                return message;
            }

            public String getUserName() {
                return user_name;
            }

            public String getCreatedAt() {
                return created_at;
            }
        }
    }
}
