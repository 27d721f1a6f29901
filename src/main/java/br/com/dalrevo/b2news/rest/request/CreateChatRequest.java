package br.com.dalrevo.b2news.rest.request;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of POST /api/chat. Type "D" (direct) or "G" (group); participants are user ids, the
 * signed-in user is added by the portal.
 */
public class CreateChatRequest {

    @Expose
    private String title;

    /**
     * "D" or "G". ChatTest counts the portal's chats by these codes.
     */
    @Expose
    private String type;

    /**
     * For a "D" chat a single id, for example [3]. The signed-in user is not listed.
     */
    @Expose
    private List<Integer> participants;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Integer> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Integer> participants) {
        this.participants = participants;
    }
}
