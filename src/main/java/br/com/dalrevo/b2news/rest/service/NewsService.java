/*
 * Declares the Retrofit endpoints for news: paged listing with an optional category filter, single
 * items, categories, likes, searches, and the company splash screen with its image, plus streamed
 * file downloads. Several methods share the api/news path and differ only in their query
 * parameters.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.AllSearchParentModel;
import br.com.dalrevo.b2news.rest.model.Category;
import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.Like;
import br.com.dalrevo.b2news.rest.model.News;
import br.com.dalrevo.b2news.rest.model.NewsListParentModel;
import br.com.dalrevo.b2news.rest.model.Splash;

import com.squareup.okhttp.Response;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface NewsService {

    /**
     * The overloads without a page argument send no page parameter at all.
     */
    @GET("api/news")
    Call<NewsListParentModel> listNews();

    @GET("api/news")
    Call<NewsListParentModel> listNews(@Query("page") int page);

    @GET("api/news")
    Call<NewsListParentModel> listNewsByCategory(@Query("category_id") int categoryId);

    @GET("api/news")
    Call<NewsListParentModel> listNewsByCategory(@Query("category_id") int categoryId,
                                       @Query("page") int page);

    @GET("api/news/{newsId}")
    Call<News> getNews(@Path("newsId") int newsId);

    @GET("api/categories")
    Call<Collection<Category>> listCategories();

    @POST("api/news/{newsId}/like")
    Call<Like> like(@Path("newsId") int newsId);

    @DELETE("api/news/{newsId}/like")
    Call<Response> unlike(@Path("newsId") int newsId);

    /**
     * Search reuses api/news with a search query but expects a Collection of News rather than
     * NewsListParentModel.
     */
    @GET("api/news")
    Call<Collection<News>> searchNews(@Query("search") String searchQuery);

    @GET("api/all-search")
    Call<AllSearchParentModel> searchAll(@Query("search") String searchQuery);

    @GET("api/company/{companyId}/splash")
    Call<Splash> getSplash(@Path("companyId") int companyId);

    @GET("api/company/{companyId}/splash_image")
    Call<ResponseBody> getSplashImage(@Path("companyId") int companyId);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
