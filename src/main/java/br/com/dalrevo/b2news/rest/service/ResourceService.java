/*
 * Declares the Retrofit endpoints for bookable resources: listing and reading them, listing the
 * current user's reservations and a resource's reservations in a date window, and creating or
 * cancelling a reservation.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.MyReservation;
import br.com.dalrevo.b2news.rest.model.Resource;
import br.com.dalrevo.b2news.rest.model.ResourceReservation;
import br.com.dalrevo.b2news.rest.model.ResourceReservationRequest;
import br.com.dalrevo.b2news.rest.model.ResourseParentModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ResourceService {
    @GET("api/resources")
    Call<ResourseParentModel> listResources();

    @GET("api/resources/{resourceId}")
    Call<Resource> getResource(@Path("resourceId") int resourceId);

    /**
     * Unlike the other paths in this file, this one starts with a slash, so it resolves from the
     * host root and ignores any path in the base URL. It also uses users in the plural.
     */
    @GET("/api/users/me/resources/reservations")
    Call<Collection<MyReservation>> listMyReservations(@Query("finish_date_min") String minFinishDate);

    /**
     * The window bounds go as the start_date_min and start_date_max query strings, and a null
     * bound is omitted from the URL.
     */
    @GET("api/resources/{resourceId}/reservation")
    Call<Collection<ResourceReservation>> listResourceReservations(@Path("resourceId") int resourceId,
                                                                   @Query("start_date_min") String minStartDate,
                                                                   @Query("start_date_max") String maxStartDate);

    @POST("api/resources/{resourceId}/reservation")
    Call<ResourceReservation> registerResourceReservation(@Path("resourceId") int resourceId,
                                                          @Body ResourceReservationRequest request);

    /**
     * Cancelling needs both ids and returns the raw body.
     */
    @DELETE("api/resources/{resourceId}/reservation/{reservationId}")
    Call<ResponseBody> cancelResourceReservation(@Path("resourceId") int resourceId,
                                                 @Path("reservationId") int reservationId);
}
