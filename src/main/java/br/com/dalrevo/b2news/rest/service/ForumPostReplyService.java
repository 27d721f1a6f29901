/*
 * Declares the Retrofit endpoints for replies to forum posts: creating them, listing them by post,
 * editing, deleting and liking them.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.PostLike;
import br.com.dalrevo.b2news.rest.model.PostReply;
import br.com.dalrevo.b2news.rest.model.PostReplyEdit;
import br.com.dalrevo.b2news.rest.model.PostReplyParentModel;

import com.squareup.okhttp.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ForumPostReplyService {

    @POST("api/forum/post-replies")
    Call<PostReply> create(@Body PostReply request);

    @GET("api/forum/post-replies")
    Call<PostReplyParentModel> listReplies(@Query("post") int postId);

    @DELETE("api/forum/post-replies/{replyId}")
    Call<Response> remove(@Path("replyId") int replyId);

    /**
     * Sent as a PATCH with no body to the post-likes path, keyed by the reply id.
     */
    @PATCH("api/forum/post-likes/{replyId}")
    Call<PostLike> setLike(@Path("replyId") int replyId);

    /**
     * Editing sends and receives PostReplyEdit, not the PostReply type used by create.
     */
    @PATCH("api/forum/post-replies/{replyId}")
    Call<PostReplyEdit> update(@Path("replyId") int replyId, @Body PostReplyEdit request);

}
