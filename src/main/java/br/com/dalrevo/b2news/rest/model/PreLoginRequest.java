/*
 * Request body carrying only the username, sent before sign-in proceeds.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class PreLoginRequest {

    @Expose
    private String username;

    public PreLoginRequest(String username) {
        this.username = username;
    }
}
