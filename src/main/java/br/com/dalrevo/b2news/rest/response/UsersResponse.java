/*
 * Carries the user search result from UserService.getUsers, extending DefaultResponse with the
 * payload found under the JSON key _embedded.
 */
package br.com.dalrevo.b2news.rest.response;

import br.com.dalrevo.b2news.rest.model.Embedded;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UsersResponse extends DefaultResponse {
    @SerializedName("_embedded")
    @Expose
    private Embedded embedded = null;

    public Embedded getEmbedded() {
        return embedded;
    }

    public void setEmbedded(Embedded embedded) {
        this.embedded = embedded;
    }

}
