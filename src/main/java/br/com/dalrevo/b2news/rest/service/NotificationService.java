/*
 * Lists the current user's notifications and marks one or all unread ones as read.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.Notification;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface NotificationService {

    @GET("api/user/me/notifications")
    Call<Notification> listNotifications();


    /**
     * Marks one entry as read by its notification-user id and returns the single nested entry.
     */
    @POST("api/notification/{notificationuserId}/read")
    Call<Notification.NotificationBean.Notifications> readNotification(@Path("notificationuserId") int id);

    @POST("api/notification/unread/read")
    Call<Notification> readAllNotifications();
}
