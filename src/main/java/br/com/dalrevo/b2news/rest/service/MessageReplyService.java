/*
 * Lists the replies for a message id, creates a reply and marks an item under message-replies as
 * read.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.MessageParentReply;
import br.com.dalrevo.b2news.rest.model.MessageReply;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageReplyService {
    @GET("api/message-replies")
    Call<MessageParentReply> listMessages(@Query("message_id") int id);

    /**
     * Creation posts to the singular message-reply path, while listing and marking as read use
     * message-replies.
     */
    @POST("api/message-reply")
    Call<MessageReply> create(@Body MessageReply request);

    @PATCH("api/message-replies/{messageId}")
    Call<Void> setMessageAsRead(@Path("messageId") int id);
}
