/*
 * Token answer of the auth calls. The access and refresh tokens are read through the getters.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class AuthResponse {

    /**
     * Snake-case field names match the JSON keys, while the getters use camel case.
     */
    @Expose
    private String access_token;

    @Expose
    private String token_type;

    @Expose
    private int expires_in;

    @Expose
    private String refresh_token;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }
}
