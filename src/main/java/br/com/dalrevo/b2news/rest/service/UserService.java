/*
 * Searches users by free text, fetches one user's contact details by id and lists the available
 * locales.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.ContactDetail;
import br.com.dalrevo.b2news.rest.model.UserLocale;
import br.com.dalrevo.b2news.rest.response.UsersResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserService {
    /**
     * Any CharSequence is sent in its string form, and the leading slash resolves the path from
     * the host root.
     */
    @GET("/api/user")
    Call<UsersResponse> getUsers(@Query("query") CharSequence textPesquisa);

    @GET("/api/user/{id}")
    Call<ContactDetail> getUserDetails(@Path("id") String id);

    @GET("/api/locales")
    Call<Collection<UserLocale>> listLocales();
}
