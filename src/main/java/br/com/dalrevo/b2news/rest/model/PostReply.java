/*
 * A forum reply read from JSON with Gson, forming a tree: each reply holds its child replies in
 * childrens and refers to its post and parent reply by int id, with 0 when a key is absent.
 * Setters exist for the post id, parent, content, children and users to notify.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class PostReply {

    @Expose
    private int id;
    @Expose
    private String content;
    @Expose
    private int post;
    @Expose
    private int parent_reply;
    @Expose
    private String user_name;
    @Expose
    private String user_photo;
    @Expose
    private String created_at;
    @Expose
    private int likes;
    /**
     * liked and reply_edit arrive as strings, and isLiked returns that string as is rather than a
     * boolean.
     */
    @Expose
    private String liked;
    @Expose
    private String reply_edit;
    @Expose
    List<PostReply> childrens = new ArrayList<>();

    @Expose
    ArrayList<Integer> users = new ArrayList<>();

    public List<PostReply> getChildrens() {
        return childrens;
    }

    /**
     * Appends to the existing list instead of replacing it, so two calls keep both batches.
     */
    public void setChildrens(List<PostReply> childrens) {
        this.childrens.addAll(childrens);
    }

    /**
     * Also appends, and duplicate ids are kept.
     */
    public void setUsersNotify(ArrayList<Integer> users) {
        this.users.addAll(users);
    }

    public int getId() {
        return id;
    }

    public void setPostId(int id) {
        this.post = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getParentReply() {
        return parent_reply;
    }

    public void setParentReply(int parent_reply) {
        this.parent_reply = parent_reply;
    }

    public String getUserName() {
        return user_name;
    }

    public String getUserPhoto() {
        return user_photo;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public int getLikes() { return likes; }

    public String isLiked() { return liked; }

    public String getReplyEdit() { return reply_edit; }
}
