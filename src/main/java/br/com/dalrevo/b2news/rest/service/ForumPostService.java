/*
 * Declares the Retrofit endpoints for forum posts and their attached files. Posts are listed by
 * category and order, and are read, created, edited and deleted by integer id. Files are uploaded,
 * listed and deleted through the post-files paths, where the post id is passed as a String.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.ForumPostFile;
import br.com.dalrevo.b2news.rest.model.PictureUploadResponse;
import br.com.dalrevo.b2news.rest.model.Post;
import br.com.dalrevo.b2news.rest.model.PostEdit;

import com.squareup.okhttp.Response;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ForumPostService {
    @GET("api/forum/posts")
    Call<Post> listPosts(@Query("category") int categoryId, @Query("order") String order);

    /**
     * Reading and creating a single post use the nested Post.PostBean.Posts type, while listing
     * returns the outer Post wrapper.
     */
    @GET("api/forum/posts/{postId}")
    Call<Post.PostBean.Posts> getPost(@Path("postId") int postId);

    @POST("api/forum/posts")
    Call<Post.PostBean.Posts> create(@Body Post.PostBean.Posts request);

    @PATCH("api/forum/posts/{postId}")
    Call<PostEdit> update(@Path("postId") int postId, @Body PostEdit request);

    @DELETE("api/forum/posts/{postId}")
    Call<Response> remove(@Path("postId") int postId);

    /**
     * This is a multipart upload, and the String postId is URL-encoded into the path.
     */
    @Multipart
    @POST("api/forum/post-files/{postId}")
    Call<PictureUploadResponse> uploadPostFile(@Path("postId") String postId, @Part MultipartBody.Part picture);

    @DELETE("api/forum/post-files/{postfileId}")
    Call<Response> removeFile(@Path("postfileId") int postfileId);

    @GET("api/forum/post-files")
    Call<Collection<ForumPostFile>> getPostFiles(@Query("post") String postId);
}
