/*
 * Contact record parsed from JSON; of its name, e-mail, phone and photo URL, only the e-mail is
 * read back.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class ContactDetail {

    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String email;

    @Expose
    private String phone;

    @Expose
    private String userPhotoUrl;

    public String getEmail() {
        return email;
    }
}
