/*
 * Declares the Retrofit endpoints for messages: listing them and their categories, reading one by
 * id, creating one and attaching a picture to it.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.Message;
import br.com.dalrevo.b2news.rest.model.MessageCategory;
import br.com.dalrevo.b2news.rest.model.MessageDetails;
import br.com.dalrevo.b2news.rest.model.MessageList;
import br.com.dalrevo.b2news.rest.model.PictureUploadResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface MessageService {
    @GET("api/message")
    Call<Collection<MessageList>> listMessages();

    @GET("api/message/{messageId}")
    Call<MessageDetails> getMessage(@Path("messageId") int id);

    @GET("api/message-categories")
    Call<Collection<MessageCategory>> listCategories();

    @POST("api/message")
    Call<Message> create(@Body Message request);

    /**
     * The message id is a String here but an int in getMessage. The picture goes as one multipart
     * part, so it can only be attached to a message that already has an id.
     */
    @Multipart
    @POST("api/message/{messageId}/picture")
    Call<PictureUploadResponse> uploadMessagePicture(@Path("messageId") String messageId, @Part MultipartBody.Part picture);
}
