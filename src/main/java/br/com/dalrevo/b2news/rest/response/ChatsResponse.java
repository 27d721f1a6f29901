/*
 * Lets Gson read the chats answer straight into the app's Conversation model; getChats is null
 * when the key is absent.
 */
package br.com.dalrevo.b2news.rest.response;

import br.com.dalrevo.b2news.models.Conversation;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The user's chats: {"chats": [...]}.
 */
public class ChatsResponse {

    @Expose
    private List<Conversation> chats;

    public List<Conversation> getChats() {
        return chats;
    }
}
