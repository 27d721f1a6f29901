/*
 * Declares the Retrofit endpoints for chat conversations: listing a user's chats, reading, posting
 * and deleting messages, adding and removing participants, and creating or deleting a chat. Every
 * path starts with a slash, so it resolves from the host root and drops any path in the base URL.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.request.CreateChatRequest;
import br.com.dalrevo.b2news.rest.request.PostChatMessageRequest;
import br.com.dalrevo.b2news.rest.response.AddChatParticipantResponse;
import br.com.dalrevo.b2news.rest.response.ChatsResponse;
import br.com.dalrevo.b2news.rest.response.CreateChatResponse;
import br.com.dalrevo.b2news.rest.response.GetChatsMessageResponse;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ChatService {

    @GET("/api/user/{id}/chats")
    Call<ChatsResponse> getUserChats(@Path("id") int id);

    @GET("/api/chat/{id}/message")
    Call<GetChatsMessageResponse> getMessageChat(@Path("id") int id);

    @POST("/api/chat/{id}/message")
    Call<ChatsResponse> postMessageChat(@Path("id") int id, @Body PostChatMessageRequest request);

    /**
     * The body is the plain list of participant ids, and the response splits them into newly added
     * and already present.
     */
    @POST("/api/chat/{id}/participant")
    Call<AddChatParticipantResponse> postAddChatParticipant(@Path("id") int id, @Body List<Integer> idParticipants);

    /**
     * The deletion replies come back as a raw JsonObject, so callers read any fields themselves.
     */
    @DELETE("/api/chat/{id}/participant/{idParticipant}")
    Call<JsonObject> deleteChatParticipant(@Path("id") int id, @Path("idParticipant") String idParticipant);

    @DELETE("/api/chat/{id}/message/{idMessage}")
    Call<JsonObject> deleteConversationMessage(@Path("id") int id, @Path("idMessage") String idMessage);

    @DELETE("/api/chat/{id}")
    Call<JsonObject> deleteChat(@Path("id") int id);

    @POST("/api/chat")
    Call<CreateChatResponse> postCreateChat(@Body CreateChatRequest request);
}
