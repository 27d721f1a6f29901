package br.com.dalrevo.b2news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import br.com.dalrevo.b2news.activities.LoginActivity;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.MainActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.portal.Portal;
import br.com.dalrevo.b2news.rest.model.AuthLoginRequest;
import br.com.dalrevo.b2news.rest.model.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Base of the app's tests: one stand-in portal per JVM, reset before each test, and the app's
 * base URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static Portal portal;

    /** The last startMain's, to pause and resume it. */
    protected ActivityController<MainActivity_> mainController;

    @BeforeClass
    public static void startPortal() throws Exception {
        // The null check makes the portal start once per JVM, though @BeforeClass runs for each
        // test class.
        if (portal == null) {
            // Port 0 lets the OS pick a free port, and url() then carries the real one.
            portal = Portal.start(0);
            // Points the app's base URL at this portal.
            System.setProperty("b2.api.url", portal.url());
        }
    }

    @Before
    public void resetPortal() {
        // Each test starts from the same data, whatever earlier tests changed.
        portal.reset();
    }

    /** Runs body with the portal stopped, as when it can't be reached; then starts it again on the same port (sign in again). */
    protected static <T> T whilePortalDown(Supplier<T> body) throws IOException {
        int port = Integer.parseInt(portal.url().replaceAll(".*:", ""));
        portal.stop();
        try {
            return body.get();
        } finally {
            // Same port, because the app's base URL still names it. The new portal has no session,
            // hence signing in again.
            portal = Portal.start(port);
        }
    }

    /** Locked by answersAfter; the server of whilePortalFails waits for it before it answers. */
    private static final Object HELD = new Object();

    /**
     * Runs body with the portal swapped for a server in trouble, which answers every call with
     * status, or drops the connection when status is 0; then starts the portal again on the same
     * port (sign in again).
     */
    protected static <T> T whilePortalFails(int status, Supplier<T> body) throws IOException {
        int port = Integer.parseInt(portal.url().replaceAll(".*:", ""));
        portal.stop();
        // Bound to the portal's port so the app's calls reach this server instead.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        failing.createContext("/", ex -> {
            // Taking HELD here makes every answer wait while answersAfter holds it.
            synchronized (HELD) {
                if (status > 0) {
                    // Length -1 means no body, so only the status goes back.
                    ex.sendResponseHeaders(status, -1);
                }
                // With status 0 the exchange closes unanswered, which the client sees as a dropped
                // connection.
                ex.close();
            }
        });
        failing.start();
        try {
            return body.get();
        } finally {
            // Stops with no delay so the port is free for the portal again.
            failing.stop(0);
            portal = Portal.start(port);
        }
    }

    /**
     * Runs screen while the portal holds back its answers (the portal serves one call at a time,
     * under its own lock), then lets them arrive and runs their callbacks for about a second: a
     * screen left in between gets them late.
     */
    protected static void answersAfter(Runnable screen) {
        // Lock order is HELD, then portal. The failing server takes only HELD, so the two cannot
        // deadlock.
        synchronized (HELD) {
            synchronized (portal) {
                // The screen's calls go out, but their answers wait until both locks are released.
                screen.run();
            }
        }
        // About a second of main-looper runs lets the late callbacks arrive after the screen was
        // left.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever is queued. The sleep gives network threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs in as the sign-in screen does: token, user, company config and its font. */
    protected void signIn(String user, String password) throws Exception {
        // The token goes into the session first, so the calls below are made signed in.
        B2Application.getSessionHandler().setAuth(
                B2Application.getApi().getAuthService().login(new AuthLoginRequest(user, password)).execute().body());
        User me = B2Application.getApi().getAuthService().getUserInfo().execute().body();
        B2Application.getSessionHandler().setUser(me);
        LoginActivity.storeCompanyConfig(B2Application.getApi().getCompanyService()
                .getCompanyConfig(Integer.parseInt(me.getCompanyId()), null).execute().body());
        // Runs after the company config is stored, since the font comes from it.
        B2Application_.getInstance().setupFonts();
    }

    /** Runs the main looper until cond holds; fails after about 10 s. */
    protected static void waitFor(BooleanSupplier cond) {
        // 10000 ms is the 10 s limit.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before checking, so callbacks already posted count.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            // Checked after cond, so a cond that holds at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** MainActivity_ signed in (as "ana" unless a test signed in already), its home and drawer shown. */
    protected MainActivity startMain() throws Exception {
        // Keeps any sign-in a test made first, for example after creating data as that user.
        if (!B2Application.getSessionHandler().isAuthenticated()) {
            signIn("ana", "ana123");
        }
        // setup() takes the activity through create, start and resume.
        mainController = Robolectric.buildActivity(MainActivity_.class).setup();
        final MainActivity main = mainController.get();
        // Waits until the home fragment has a view and the drawer has items.
        waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.activity_signup__framelayout_fragment_container).getView() != null
                && ((ViewGroup) main.findViewById(R.id.nav_container)).getChildCount() > 0);
        return main;
    }
}
