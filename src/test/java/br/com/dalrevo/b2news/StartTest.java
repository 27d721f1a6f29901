/*
 * Checks the launch and sign-in flow: where the splash activity sends each user, the sign-in
 * form's errors and stored session, the company colour and font, and the terms screen. next reads
 * the application's next started activity without waiting, while waitNext waits for one and
 * returns its class name. Robolectric removes an intent once it is read, so each call sees a
 * different start.
 */
package br.com.dalrevo.b2news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalrevo.b2news.activities.LoginActivity;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.MainActivity_;
import br.com.dalrevo.b2news.activities.SplashActivity_;
import br.com.dalrevo.b2news.activities.TermsActivity;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.application.SplashHandler;
import br.com.dalrevo.b2news.rest.B2Api;
import br.com.dalrevo.b2news.rest.model.AuthResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import io.github.inflationx.calligraphy3.TypefaceUtils;

/** Launcher, sign-in, company look and terms. */
public class StartTest extends AppTestBase {

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String waitNext() {
        // A one-element array, because the lambda cannot assign a local variable.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next()) != null);
        return started[0].getComponent().getClassName();
    }

    @Test
    public void launcherCachesSplashShowsItForItsDurationAndSendsSignedOutUserToSignIn() {
        Robolectric.buildActivity(SplashActivity_.class).setup();
        // With no session, the first launch goes to sign-in immediately. The splash image and its
        // settings are fetched afterwards: image id 1, a non-empty "splash" file, and a 2500 ms
        // duration.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        SharedPreferences prefs = B2Application_.getInstance().getPreferences();
        waitFor(() -> prefs.getInt(SplashHandler.SPLASH_IMAGE_ID, 0) == 1);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash").length() > 0);
        assertEquals(2500, prefs.getInt(SplashHandler.SPLASH_DURATION, 0));

        // The second launch has the cached image to show.
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable());
        // 2000 ms is under the 2500 ms duration, so nothing has started yet. Another 600 ms makes
        // 2600 ms, past the duration, and sign-in follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void launcherSendsUserWithPendingTermsToTermsAndOthersToMain() throws Exception {
        signIn("bruno", "bruno123");
        Robolectric.buildActivity(SplashActivity_.class).setup();
        // This user has terms pending, so the splash sends them to the terms screen.
        assertEquals(TermsActivity.class.getName(), waitNext());
        signIn("ana", "ana123");
        // The image must be cached before this launch, because a cached splash waits out its
        // duration. The 3 s of idle time then covers the 2500 ms.
        waitFor(() -> B2Application_.getInstance().getPreferences().getInt(SplashHandler.SPLASH_IMAGE_ID, 0) == 1);
        Robolectric.buildActivity(SplashActivity_.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash now cached
        assertEquals(MainActivity_.class.getName(), waitNext());
    }

    @Test
    public void refusedTokenEndsTheSession() throws Exception {
        MainActivity main = startMain();
        // Swapping in a token the server refuses makes the next call end the session: the main
        // activity finishes, the splash starts, and the user is no longer authenticated.
        B2Application.getSessionHandler().setAuth(B2Api.gson().fromJson("{\"access_token\":\"expired\"}", AuthResponse.class));
        main.loadNotifications();
        assertEquals(SplashActivity_.class.getName(), waitNext());
        assertTrue(main.isFinishing());
        assertFalse(B2Application.getSessionHandler().isAuthenticated());
    }

    @Test
    public void signInShowsErrorsAndStaysThenStoresSessionAndCompanyConfig() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.login_username);
        EditText password = login.findViewById(R.id.login_password);
        login.findViewById(R.id.login_button).performClick();
        // An empty username is flagged on the field itself.
        assertEquals(login.getString(R.string.error_field_required), user.getError().toString());

        user.setText("ana");
        password.setText("errada");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password is reported on the password field once the server answers, and the
        // activity stays open with no session.
        waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.login_error_credentials), password.getError().toString());
        assertFalse(login.isFinishing());
        assertFalse(B2Application.getSessionHandler().isAuthenticated());

        password.setText("ana123");
        login.findViewById(R.id.login_button).performClick();
        // Valid credentials start the main activity, finish sign-in, and store both the user and
        // the company's appearance.
        assertEquals(MainActivity_.class.getName(), waitNext());
        assertTrue(login.isFinishing());
        assertEquals("Ana Souza", B2Application.getSessionHandler().getUser().getName());
        assertEquals("OpenSans", AppContext.getInstance().getCompanyConfig().getAppearance().getFontFamily());
    }

    @Test
    public void companyLookColoursTheToolbarAndSetsTheFont() throws Exception {
        MainActivity main = startMain();
        Object bar = main.findViewById(androidx.appcompat.R.id.action_bar_container);
        // The toolbar container's background is read through its mBackground field and must be the
        // company colour #0D47A1.
        assertEquals(Color.parseColor("#0D47A1"),
                ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        TextView name = main.findViewById(R.id.nav_header_name);
        assertEquals("Ana Souza", name.getText().toString());
        // The header name must use the same Typeface instance that TypefaceUtils returns for
        // OpenSans-Regular.
        assertEquals(TypefaceUtils.load(main.getAssets(), "fonts/OpenSans-Regular.ttf"), name.getTypeface());
    }

    @Test
    public void acceptingTermsGoesToMain() throws Exception {
        signIn("bruno", "bruno123");
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        WebView web = terms.findViewById(R.id.webview);
        // The terms page is loaded from the API base URL with the session's bearer token in the
        // Authorization header.
        assertEquals(B2Application.getApi().getBaseUrl() + "api/terms", shadowOf(web).getLastLoadedUrl());
        assertEquals("Bearer " + B2Application.getSessionHandler().getAccessToken(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        terms.findViewById(R.id.button_accept).performClick();
        assertEquals(MainActivity_.class.getName(), waitNext());
        assertTrue(terms.isFinishing());
        // The server must now report that no terms are pending.
        assertFalse(B2Application.getApi().getAuthService().getUserInfo().execute().body().isShouldAcceptTerms());
    }

    @Test
    public void refusingTermsSignsOutAndRestarts() throws Exception {
        signIn("bruno", "bruno123");
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        terms.findViewById(R.id.button_refuse).performClick();
        // Refusing the terms signs the user out and restarts at the splash screen.
        assertEquals(SplashActivity_.class.getName(), next().getComponent().getClassName());
        assertTrue(terms.isFinishing());
        assertFalse(B2Application.getSessionHandler().isAuthenticated());
    }

    @Test
    public void termsLeftBeforeTheAcceptAnswerAreStillAccepted() throws Exception {
        signIn("bruno", "bruno123");
        answersAfter(() -> {
            org.robolectric.android.controller.ActivityController<TermsActivity> terms = Robolectric.buildActivity(TermsActivity.class).setup();
            terms.get().findViewById(R.id.button_accept).performClick();
            // The activity is destroyed right after the tap, yet the server must still record the
            // acceptance.
            terms.pause().stop().destroy();
        });
        assertFalse(B2Application.getApi().getAuthService().getUserInfo().execute().body().isShouldAcceptTerms());
    }
}
