/*
 * Launches the splash activity under Robolectric and follows up to four screens. For each one it
 * polls for the next started activity, prints the screen's visible text, and builds the next
 * activity from that intent. When nothing follows and the user property is set on a screen that
 * has the sign-in fields, it fills them in, taps the button, and polls the same screen again.
 */
package br.com.dalrevo.b2news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dalrevo.b2news.activities.SplashActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The README's start command (not part of the test suite): runs the stand-in portal and launches
 * the launcher activity under Robolectric, as a device would, following each screen the app opens
 * and printing what it shows. With -Duser and -Dpassword it signs in on the sign-in screen.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Portal: " + portal.url());
        Activity screen = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // The sign-in retry also uses up a step, because continue still increments step.
        for (int step = 0; step < 4 && screen != null; step++) {
            Intent next = null;
            // At most 100 rounds, each with 50 ms of real sleep and 100 ms of looper time, so a
            // screen is given about 5 s of wall time.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(screen).getNextStartedActivity();
            }
            print(screen);
            if (next == null) {
                if (System.getProperty("user") != null && screen.findViewById(R.id.login_username) != null) {
                    ((EditText) screen.findViewById(R.id.login_username)).setText(System.getProperty("user"));
                    ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password"));
                    screen.findViewById(R.id.login_button).performClick();
                    // screen is unchanged, so the next step prints the sign-in screen again once
                    // the sign-in answer arrives.
                    continue;
                }
                break;
            }
            // The next activity's class is loaded by the name in the intent's component and must
            // be an Activity subclass.
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
