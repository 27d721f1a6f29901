/*
 * Login body for the password grant. It carries the username and password together with a fixed
 * grant type and client id.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * OAuth2 password grant sent to "oauth".
 */
public class AuthLoginRequest {

    /**
     * Fixed for every login; only username and password vary per request.
     */
    @Expose
    private String grant_type = "password";

    @Expose
    private String username;

    @Expose
    private String password;

    @Expose
    private String client_id = "b2news";

    public AuthLoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
