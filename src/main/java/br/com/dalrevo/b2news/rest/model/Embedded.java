/*
 * Envelope holding a list of users under the user key.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Embedded {

    @Expose
    private List<User> user;

    public List<User> getUser() {
        return user;
    }
}
