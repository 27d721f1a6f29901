/*
 * Reply read before login, naming a login method together with a username and password sent by the
 * server; it exposes getters only.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class PreLoginResponse {

    @Expose
    private String method;
    @Expose
    private String password;
    @Expose
    private String username;

    public String getMethod() {
        return method;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }
}
