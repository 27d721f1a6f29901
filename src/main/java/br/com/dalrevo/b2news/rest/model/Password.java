/*
 * Request body pairing the current password with the new one; the constructor sets both, and
 * nothing reads them back.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class Password {

    @Expose
    private String password;

    @Expose
    private String newPassword;

    public Password(String password, String newPassword) {
        this.password = password;
        this.newPassword = newPassword;
    }
}
