/*
 * Holds the result of adding participants to a chat, as returned by
 * ChatService.postAddChatParticipant. It splits the requested people into those newly added and
 * those already in the chat.
 */
package br.com.dalrevo.b2news.rest.response;

import br.com.dalrevo.b2news.models.Participant;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AddChatParticipantResponse {

    /**
     * Gson maps this field to the JSON key of the same name, and it stays null when the response
     * omits that key.
     */
    @Expose
    private List<Participant> added_participants = null;

    @Expose
    private List<Participant> already_participate = null;

    public List<Participant> getAdded_participants() {
        return added_participants;
    }

    public void setAdded_participants(List<Participant> added_participants) {
        this.added_participants = added_participants;
    }

    public List<Participant> getAlready_participate() {
        return already_participate;
    }

    public void setAlready_participate(List<Participant> already_participate) {
        this.already_participate = already_participate;
    }
}
