/*
 * Request body holding a phone number and a code for an SMS-based login.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class AuthSmsLoginRequest {

    @Expose
    private String phone;

    @Expose
    private String code;

    public AuthSmsLoginRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
