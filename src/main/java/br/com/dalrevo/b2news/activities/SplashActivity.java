/*
 * Decides where the app goes at launch. init shows the cached splash bitmap when an image id is
 * stored and the file exists, asks the SplashHandler to check the splash, and posts route on the
 * main looper after the stored duration. route sends a user without an access token to
 * LoginActivity. Otherwise it sets up fonts when the company config has an appearance, reloads the
 * user from the API and passes the result to goOn, which opens the terms or the main screen. Every
 * path ends by finishing this activity, directly, through goOn or through the 401 logout.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.application.SessionHandler;
import br.com.dalrevo.b2news.application.SplashHandler;
import br.com.dalrevo.b2news.rest.model.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.io.File;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: shows the cached splash image for its duration, refreshes the splash cache, then
 * routes to sign-in, terms or the main screen.
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends AppCompatActivity {

    @ViewById(R.id.splash_image)
    ImageView splashImage;

    @App
    B2Application application;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped in attachBaseContext, before any view is inflated, so every
        // view this activity inflates goes through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        // Stays 0 when no splash is cached, so route is posted with no delay.
        int duration = 0;
        File image = new File(getFilesDir(), "splash");
        // Both conditions must hold. A stored id of 0 means no splash is recorded, and a stored id
        // whose file has been deleted must not be decoded. For example, id 7 with no "splash" file
        // leaves the image empty and the delay at 0.
        if (application.getPreferences().getInt(SplashHandler.SPLASH_IMAGE_ID, 0) != 0 && image.exists()) {
            splashImage.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
            // The duration is in milliseconds, because it is passed straight to postDelayed. A
            // missing value also gives 0.
            duration = application.getPreferences().getInt(SplashHandler.SPLASH_DURATION, 0);
        }
        // Called on every launch, whether or not a cached image was shown.
        application.getSplashHandler().checkSplash();
        // Posting to the main looper runs route on the UI thread after the delay. For example, a
        // stored 3000 shows the image for about three seconds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                route();
            }
        }, duration);
    }

    void route() {
        // The session is read from preferences at this point, so a token stored by an earlier
        // sign-in counts as signed in.
        final SessionHandler session = B2Application.getSessionHandler();
        if (!session.isAuthenticated()) {
            // Without an access token nothing else is loaded. The splash is finished so that back
            // does not return to it.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Fonts are set up only when the company config has an appearance. Otherwise the defaults
        // stay.
        if (AppContext.getInstance().getCompanyConfig().getAppearance() != null) {
            application.setupFonts();
        }
        // The user is refreshed asynchronously, and Retrofit delivers the callbacks on the Android
        // main thread. This lets a server-side change, such as new terms to accept, take effect on
        // this launch.
        B2Application.getApi().getAuthService().getUserInfo().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A 401 means the stored token was rejected. logoutIfNeeded clears the session,
                // restarts at the splash and finishes this activity. The return keeps goOn from
                // also starting a screen.
                if (response.code() == 401) {
                    session.logoutIfNeeded(SplashActivity.this, "401");
                    return;
                }
                // Any other unsuccessful code keeps the previously stored user, so goOn decides
                // with the cached copy, which may be null.
                if (response.isSuccessful()) {
                    session.setUser(response.body());
                }
                goOn(SplashActivity.this, session.getUser());
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // On a network failure the app still opens, using the cached user.
                goOn(SplashActivity.this, session.getUser());
            }
        });
    }

    /**
     * Opens the terms when the user still has to accept them, otherwise the main screen.
     */
    static void goOn(AppCompatActivity activity, User user) {
        // A null user, for example when nothing was ever cached, goes to the main screen.
        if (user != null && user.isShouldAcceptTerms()) {
            activity.startActivity(new Intent(activity, TermsActivity.class));
        } else {
            MainActivity_.intent(activity).start();
        }
        // Finishing the caller removes the splash (or terms host) from the back stack.
        activity.finish();
    }
}
