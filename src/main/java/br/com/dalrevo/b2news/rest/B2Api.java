/*
 * Builds one OkHttp client and one Retrofit instance for the server's base URL. It hands out
 * service proxies, plus a shared Picasso image loader built on the same client. An interceptor
 * reads the session's token on every request, so a token set or cleared after construction applies
 * at once to API calls and image downloads. JSON goes through a Gson that maps only @Expose
 * fields, and Retrofit callbacks are posted to the main thread.
 */
package br.com.dalrevo.b2news.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.dalrevo.b2news.application.SessionHandler;
import br.com.dalrevo.b2news.rest.service.AuthService;
import br.com.dalrevo.b2news.rest.service.ChatService;
import br.com.dalrevo.b2news.rest.service.CompanyService;
import br.com.dalrevo.b2news.rest.service.EventService;
import br.com.dalrevo.b2news.rest.service.ForumPostReplyService;
import br.com.dalrevo.b2news.rest.service.ForumPostService;
import br.com.dalrevo.b2news.rest.service.MessageReplyService;
import br.com.dalrevo.b2news.rest.service.MessageService;
import br.com.dalrevo.b2news.rest.service.NewsService;
import br.com.dalrevo.b2news.rest.service.NotificationService;
import br.com.dalrevo.b2news.rest.service.ResourceService;
import br.com.dalrevo.b2news.rest.service.TermsService;
import br.com.dalrevo.b2news.rest.service.UserService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the portal; every request carries the session's bearer token when there is one.
 */
public class B2Api {
    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    private final String baseUrl;
    private final OkHttpClient client;
    private final Retrofit retrofit;
    private Picasso picasso;

    public B2Api(String baseUrl, final SessionHandler sessionHandler) {
        // Retrofit rejects a base URL with a path that does not end in "/". Example: ".../portal"
        // becomes ".../portal/", so appended paths like "api/file/7" resolve under it.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Read per request rather than once, so the header always matches the
                        // current session.
                        String token = sessionHandler.getAccessToken();
                        if (token != null) {
                            // header() replaces any Authorization header already on the request
                            // instead of adding a second one. With a null token the request goes
                            // unchanged.
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .callbackExecutor(new Executor() {
                    // Callbacks on the main thread, also where Retrofit does not detect Android.
                    private final Handler main = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        // Posting to the main looper runs callbacks in the order the calls
                        // finished, on the UI thread, so they may touch views.
                        main.post(command);
                    }
                })
                .build();
    }

    public static Gson gson() {
        return GSON;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getFileUrl(int fileId) {
        // Example: fileId 42 gives base URL + "api/file/42".
        return baseUrl + "api/file/" + fileId;
    }

    /**
     * Built lazily once and shared; synchronized so two threads can't build two instances. It uses
     * the application context of the first caller and the authenticated client, so image requests
     * carry the token too.
     */
    public synchronized Picasso picasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(client))
                    .build();
        }
        return picasso;
    }

    public AuthService getAuthService() {
        // Each getter builds a new proxy over the shared Retrofit, so all services share the
        // client, interceptor and converter.
        return retrofit.create(AuthService.class);
    }

    public CompanyService getCompanyService() {
        return retrofit.create(CompanyService.class);
    }

    public NewsService getNewsService() {
        return retrofit.create(NewsService.class);
    }

    public UserService getUsersService() {
        return retrofit.create(UserService.class);
    }

    public NotificationService getNotificationService() {
        return retrofit.create(NotificationService.class);
    }

    public TermsService getTermsService() {
        return retrofit.create(TermsService.class);
    }

    public MessageService getMessageService() {
        return retrofit.create(MessageService.class);
    }

    public EventService getEventService() {
        return retrofit.create(EventService.class);
    }

    public ResourceService getResourceService() {
        return retrofit.create(ResourceService.class);
    }

    public ForumPostService getPostService() {
        return retrofit.create(ForumPostService.class);
    }

    public ForumPostReplyService getPostReplyService() {
        return retrofit.create(ForumPostReplyService.class);
    }

    public MessageReplyService getMessageReplyService() {
        return retrofit.create(MessageReplyService.class);
    }

    public ChatService getChatService() {
        return retrofit.create(ChatService.class);
    }
}
