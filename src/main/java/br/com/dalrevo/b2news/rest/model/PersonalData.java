/*
 * Request body with the phone and bio to save for the user, both set once by the constructor.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class PersonalData {

    @Expose
    private String phone;

    @Expose
    private String bio;

    public PersonalData(String phone, String bio) {
        this.phone = phone;
        this.bio = bio;
    }
}
