/*
 * Retrieves events by id or by date range, and fetches an event's ICS file.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.Event;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface EventService {
    @GET("api/event/{eventId}")
    Call<Event> getEvent(@Path("eventId") int eventId);

    @GET("api/event")
    Call<Event> listEvents(@Query("start_date") String startDate, @Query("finish_date") String endDate);

    /**
     * The caller passes the full URL of the ICS file and gets the raw body back without decoding.
     */
    @GET
    Call<ResponseBody> getEventIcs(@Url String url);
}
