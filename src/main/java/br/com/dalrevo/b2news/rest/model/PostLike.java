/*
 * Reply from liking a post, holding the action string the server reports and the like count after
 * that action.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class PostLike {

    @Expose
    private String action;

    @Expose
    private int likes;

    public int getLikes() {
        return likes;
    }

    public String getAction() {
        return action;
    }

}
