package br.com.dalrevo.b2news.models;

import br.com.dalrevo.b2news.rest.response.GetChatsMessageResponse;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A chat: type "D" is a direct chat between two people, "G" a group.
 */
public class Conversation {

    @Expose
    private int id;

    @Expose
    private String title;

    @Expose
    private String type;

    /**
     * Left null when the JSON has no such field.
     */
    @Expose
    private List<Participant> participants;

    /**
     * Null while the chat has no messages.
     */
    @Expose
    private GetChatsMessageResponse.ChatMessage last_message;

    /**
     * Local selection state of the edit mode; never read from the JSON.
     */
    private boolean selected = false;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public GetChatsMessageResponse.ChatMessage getLastMessage() {
        return last_message;
    }

    /**
     * Set through the chat adapter's edit mode on this same object, so it lasts while the object
     * is kept.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
