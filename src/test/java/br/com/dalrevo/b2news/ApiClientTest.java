/*
 * Exercises the API services through real HTTP calls to the test portal, with each test first
 * signed in as the same user. ok executes a call synchronously, fails the test with the status and
 * URL unless the answer is 2xx, and returns the parsed body, so each assertion shows that an
 * answer came back and parsed. part builds a small in-memory PNG upload for the picture endpoints.
 */
package br.com.dalrevo.b2news;

import static org.junit.Assert.*;

import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.B2Api;
import br.com.dalrevo.b2news.rest.model.*;
import br.com.dalrevo.b2news.rest.service.*;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/** Every call of every service, through B2Api to the stand-in portal and back parsed. */
public class ApiClientTest extends AppTestBase {
    private B2Api api;

    @Before
    public void signInAsAna() throws Exception {
        signIn("ana", "ana123");
        api = B2Application.getApi();
    }

    private static <T> T ok(Call<T> call) throws IOException {
        Response<T> r = call.execute();
        assertTrue(r.code() + " " + call.request().url(), r.isSuccessful());
        return r.body();
    }

    private static MultipartBody.Part part(String name) {
        return MultipartBody.Part.createFormData(name, "a.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2}));
    }

    @Test
    public void authService() throws Exception {
        AuthService auth = api.getAuthService();
        // The refresh token comes from the session that the @Before sign-in stored.
        String refresh = B2Application.getSessionHandler().getAuth().getRefreshToken();
        assertNotNull(ok(auth.refresh(new AuthRefreshRequest(refresh))).getAccessToken());
        // These calls probe or sign in another account, and each answer only needs its key field
        // to be non-null.
        assertNotNull(ok(auth.preLogin(new PreLoginRequest("bruno"))).getMethod());
        assertNotNull(ok(auth.smsLogin(new AuthSmsLoginRequest("51 99999-0002", "5678"))).getAccessToken());
        // samlLogin takes a full URL, built from the API's base URL with the credentials in the
        // query.
        assertNotNull(ok(auth.samlLogin(api.getBaseUrl() + "saml?username=bruno&password=bruno123")).getAccessToken());
        assertNotNull(ok(auth.savePersonalData(new PersonalData("51 3333-0000", "Bio"))).getBio());
        ok(auth.changePassword(new Password("ana123", "nova123")));
        // Both uploads send the two-byte PNG part under different form names and expect a positive
        // file id back.
        assertTrue(ok(auth.uploadUserPicture(part("picture"))).getFileId() > 0);
        assertTrue(ok(auth.uploadUserBackground(part("background"))).getFileId() > 0);
        assertNotNull(ok(auth.registerDevice(new Device("d1", "token", "android"))).getIdentifier());
        // Deletes the device registered just above by its identifier, so these two calls must keep
        // their order.
        ok(auth.deleteDevice("d1", "401"));
        assertNotNull(ok(auth.resetPassword(new PasswordResetRequest("bruno@dalrevo.com.br"))).getEmail());
    }

    @Test
    public void newsService() throws Exception {
        NewsService s = api.getNewsService();
        assertNotNull(ok(s.listCategories()).getItems());
        assertNotNull(ok(s.searchNews("sede")).getItems());
        assertNotNull(ok(s.searchAll("sede")));
        // downloadFile takes the absolute URL from getFileUrl, and the body must hold at least one
        // byte.
        assertTrue(ok(s.downloadFile(api.getFileUrl(1))).bytes().length > 0);
    }

    @Test
    public void eventUserAndForumServices() throws Exception {
        assertNotNull(ok(api.getEventService().getEvent(1)).getTitle());
        assertNotNull(ok(api.getEventService().getEventIcs(api.getBaseUrl() + "api/event/1/ics")).string());
        assertNotNull(ok(api.getUsersService().getUserDetails("2")).getEmail());
        assertNotNull(ok(api.getUsersService().listLocales()).getItems());
        ok(api.getPostService().removeFile(13));
    }
}
