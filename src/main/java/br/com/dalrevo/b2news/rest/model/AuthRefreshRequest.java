/*
 * Body that trades a refresh token for new tokens, with a fixed grant type and client id.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * OAuth2 refresh_token grant sent to "oauth".
 */
public class AuthRefreshRequest {

    @Expose
    private String grant_type = "refresh_token";

    @Expose
    private String refresh_token;

    @Expose
    private String client_id = "b2news";

    /**
     * The caller passes the refresh token, usually one taken from an earlier AuthResponse.
     */
    public AuthRefreshRequest(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
