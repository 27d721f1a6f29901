/*
 * Wraps the chat returned by ChatService.postCreateChat under the JSON key chat, which stays null
 * if the response omits it.
 */
package br.com.dalrevo.b2news.rest.response;

import br.com.dalrevo.b2news.models.Conversation;

import com.google.gson.annotations.Expose;

public class CreateChatResponse {

    @Expose
    private Conversation chat = null;

    public Conversation getChat() {
        return chat;
    }

    public void setChat(Conversation chat) {
        this.chat = chat;
    }
}
