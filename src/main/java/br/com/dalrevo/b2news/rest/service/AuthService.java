/*
 * Declares the Retrofit endpoints for signing in, refreshing tokens, reading and editing the
 * current user, uploading profile images, registering devices and requesting password resets. Each
 * method only builds a Call, and nothing is sent until the caller executes or enqueues it. Paths
 * without a leading slash resolve against the path of the base URL.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.AuthLoginRequest;
import br.com.dalrevo.b2news.rest.model.AuthRefreshRequest;
import br.com.dalrevo.b2news.rest.model.AuthResponse;
import br.com.dalrevo.b2news.rest.model.AuthSmsLoginRequest;
import br.com.dalrevo.b2news.rest.model.Device;
import br.com.dalrevo.b2news.rest.model.NavigationData;
import br.com.dalrevo.b2news.rest.model.Password;
import br.com.dalrevo.b2news.rest.model.PasswordResetRequest;
import br.com.dalrevo.b2news.rest.model.PersonalData;
import br.com.dalrevo.b2news.rest.model.PictureUploadResponse;
import br.com.dalrevo.b2news.rest.model.PreLoginRequest;
import br.com.dalrevo.b2news.rest.model.PreLoginResponse;
import br.com.dalrevo.b2news.rest.model.User;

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
import retrofit2.http.Url;

public interface AuthService {
    // -- User validation
    @GET("api/user/me")
    Call<User> getUserInfo();

    @GET("api/user/me/menu")
    Call<NavigationData> getMenu();

    /**
     * The caller supplies the full URL, which replaces the base URL, so this request can go to any
     * host.
     */
    @GET
    Call<AuthResponse> samlLogin(@Url String url);

    @POST("api/pre-login")
    Call<PreLoginResponse> preLogin(@Body PreLoginRequest request);

    /**
     * Shares the oauth endpoint with refresh, and only the request body type tells the two apart.
     */
    @POST("oauth")
    Call<AuthResponse> login(@Body AuthLoginRequest request);

    @POST("api/sms-login")
    Call<AuthResponse> smsLogin(@Body AuthSmsLoginRequest request);

    @PATCH("api/user/me")
    Call<User> savePersonalData(@Body PersonalData request);

    @PATCH("api/user/me/password")
    Call<Void> changePassword(@Body Password request);

    @POST("oauth")
    Call<AuthResponse> refresh(@Body AuthRefreshRequest request);

    /**
     * This is a multipart upload, and the caller builds the Part with its own form name and media
     * type.
     */
    @Multipart
    @POST("api/user/me/picture")
    Call<PictureUploadResponse> uploadUserPicture(@Part MultipartBody.Part picture);

    @Multipart
    @POST("api/user/me/background")
    Call<PictureUploadResponse> uploadUserBackground(@Part MultipartBody.Part background);

    // -- Device register
    @POST("api/device")
    Call<Device> registerDevice(@Body Device device);

    /**
     * A null reason makes Retrofit leave the query parameter out, while the identifier is
     * URL-encoded into the path.
     */
    @DELETE("api/device/{identifier}")
    Call<Void> deleteDevice(@Path("identifier") String identifier, @Query("reason") String reason);

    // -- Reset password
    @POST("api/password-reset")
    Call<PasswordResetRequest> resetPassword(@Body PasswordResetRequest request);
}
