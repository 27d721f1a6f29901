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
        AuthResponse first = B2Application.getSessionHandler().getAuth();
        assertNotEquals(first.getAccessToken(), ok(auth.refresh(new AuthRefreshRequest(first.getRefreshToken()))).getAccessToken());
        assertEquals("password", ok(auth.preLogin(new PreLoginRequest("bruno"))).getMethod());
        assertNotNull(ok(auth.smsLogin(new AuthSmsLoginRequest("51 99999-0002", "5678"))).getAccessToken());
        assertNotNull(ok(auth.samlLogin(api.getBaseUrl() + "saml?username=bruno&password=bruno123")).getAccessToken());
        assertEquals(2, ok(auth.getMenu()).getMenus().size());
        assertEquals("Bio", ok(auth.savePersonalData(new PersonalData("51 3333-0000", "Bio"))).getBio());
        ok(auth.changePassword(new Password("ana123", "nova123")));
        assertNotNull(ok(auth.login(new AuthLoginRequest("ana", "nova123"))).getAccessToken());
        int picture = ok(auth.uploadUserPicture(part("picture"))).getFileId();
        ok(auth.uploadUserBackground(part("background")));
        User me = ok(auth.getUserInfo());
        assertEquals(picture, me.getPictureId());
        assertNotNull(me.getUserBackgroundUrl());
        assertEquals("d1", ok(auth.registerDevice(new Device("d1", "token", "android"))).getIdentifier());
        ok(auth.deleteDevice("d1", "401"));
        assertEquals("bruno@dalrevo.com.br", ok(auth.resetPassword(new PasswordResetRequest("bruno@dalrevo.com.br"))).getEmail());
        B2Application.getSessionHandler().logoutIfNeeded(null, "test");
        assertEquals(401, auth.getUserInfo().execute().code());
    }

    @Test
    public void newsAndCompanyServices() throws Exception {
        NewsService s = api.getNewsService();
        News first = ok(s.listNews(1)).get_embedded().getList().get(0);
        assertEquals("Benefícios", ok(s.listNewsByCategory(2, 1)).get_embedded().getList().get(0).getCategory());
        assertEquals(2, ok(s.listCategories()).getItems().size());
        String word = first.getTitle().split(" ")[0];
        assertFalse(ok(s.searchNews(word)).getItems().isEmpty());
        assertNotNull(ok(s.searchNewsN(word)));
        assertEquals(1, ok(s.getSplash(1)).getImageFileId());
        assertTrue(ok(s.downloadFile(api.getFileUrl(1))).bytes().length > 0);
        assertEquals("#0D47A1", ok(api.getCompanyService().getCompanyConfig(1, null)).getAppearance().getColorToolbar());
    }

    @Test
    public void eventUserAndForumServices() throws Exception {
        EventService s = api.getEventService();
        Event.EventsBean.Events event = ok(s.listEvents("2000-01-01", "2100-01-01")).get_embedded().getList().get(0);
        assertEquals(event.getTitle(), ok(s.getEvent(event.getId())).get_embedded().getList().get(0).getTitle());
        assertTrue(ok(s.getEventIcs(api.getBaseUrl() + "api/event/" + event.getId() + "/ics")).string().contains("BEGIN:VEVENT"));
        assertEquals("bruno@dalrevo.com.br", ok(api.getUsersService().getUserDetails("2")).getEmail());
        assertFalse(ok(api.getUsersService().listLocales()).getItems().isEmpty());
        ForumPostService f = api.getPostService();
        int file = ok(f.uploadPostFile("1", part("file"))).getFileId();
        int files = ok(f.getPostFiles("1")).getItems().size();
        ok(f.removeFile(file));
        assertEquals(files - 1, ok(f.getPostFiles("1")).getItems().size());
    }

    /** The services whose calls the screens make (their tests go through them): one call each. */
    @Test
    public void servicesOfTheScreens() throws Exception {
        assertFalse(ok(api.getChatService().getUserChats(1)).getChats().isEmpty());
        assertFalse(ok(api.getResourceService().listResources()).get_embedded().getResModelList().isEmpty());
        assertFalse(ok(api.getNotificationService().listNotifications()).get_embedded().getList().isEmpty());
        assertFalse(ok(api.getPostReplyService().listReplies(1)).get_embedded().getList().isEmpty());
        signIn("bruno", "bruno123");
        String message = ok(api.getMessageService().listMessages()).getItems().get(0).getId();
        assertNotNull(ok(api.getMessageReplyService().listMessages(Integer.parseInt(message))).get_embedded());
        ok(api.getTermsService().accept());
        assertFalse(ok(api.getAuthService().getUserInfo()).isShouldAcceptTerms());
    }
}
