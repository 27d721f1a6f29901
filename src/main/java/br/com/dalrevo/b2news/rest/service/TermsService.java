/*
 * Sends a POST with no body to api/terms/accept to record acceptance of the terms.
 */
package br.com.dalrevo.b2news.rest.service;

import com.squareup.okhttp.Response;

import retrofit2.Call;
import retrofit2.http.POST;

public interface TermsService {
    @POST("api/terms/accept")
    Call<Response> accept();
}
