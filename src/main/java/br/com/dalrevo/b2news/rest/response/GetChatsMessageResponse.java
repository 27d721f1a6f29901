/*
 * Lets Gson read a chat's messages into ChatMessage rows, each with its id, author id and name,
 * text and creation time. The creation time stays text, so callers parse or reformat it
 * themselves; the getters map the snake_case keys to camel case.
 */
package br.com.dalrevo.b2news.rest.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A chat's messages, oldest first: {"messages": [...]}.
 */
public class GetChatsMessageResponse {

    @Expose
    private List<ChatMessage> messages;

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public static class ChatMessage {

        /**
         * Numeric message id; a missing key reads as 0.
         */
        @Expose
        private int id;

        /**
         * The author's user id.
         */
        @Expose
        private int user_id;

        @Expose
        private String user_name;

        @Expose
        private String message;

        /**
         * "yyyy-MM-dd HH:mm:ss", as text.
         */
        @Expose
        private String created_at;

        public int getId() {
            return id;
        }

        public int getUserId() {
            return user_id;
        }

        public String getUserName() {
            return user_name;
        }

        public String getMessage() {
            return message;
        }

        public String getCreatedAt() {
            return created_at;
        }
    }
}
