/*
 * Application subclass that sets up the app's shared services and hands them out. init opens the
 * private preference file, builds the SessionHandler on it, builds the B2Api from a URL and that
 * handler, gets the Firebase Analytics instance and initializes SharedPreferencesUtils with the
 * same file key. setupFonts reads the company appearance through AppContext, which reads through
 * SharedPreferencesUtils, so init must run first. The static helpers report whether individual
 * runtime permissions are currently granted.
 */
package br.com.dalrevo.b2news.application;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.B2Api;
import br.com.dalrevo.b2news.util.SharedPreferencesUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class B2Application extends Application {
    /**
     * Static, so getApi and getSessionHandler return null until init has run on some instance.
     */
    private static B2Api mApi;
    private static SessionHandler sessionHandler;
    private SharedPreferences preferences;
    SplashHandler splashHandler;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Order matters: the SessionHandler needs the preferences, and the B2Api needs the
     * SessionHandler.
     */
    protected void init() {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = getSharedPreferences(getString(R.string.b2_preference_file_key), Context.MODE_PRIVATE);
        sessionHandler = new SessionHandler(preferences);
        // The base URL can be overridden through the b2.api.url system property; otherwise a
        // built-in default is used.
        String apiUrl = System.getProperty("b2.api.url", "https://api.portal.example");
        mApi = new B2Api(apiUrl, sessionHandler);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Initialized with the same file key as the preferences opened above.
        SharedPreferencesUtils.init(this, getString(R.string.b2_preference_file_key));
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public static B2Api getApi() {
        return mApi;
    }

    public FirebaseAnalytics getAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Configura a fonte do aplicativo com base na configuração da empresa.
     */
    public void setupFonts(){
        // The font family name comes from the cached company appearance, which AppContext loads
        // from shared preferences on first use.
        String fontFamily = AppContext.getInstance().getCompanyConfig().getAppearance().getFontFamily();
        String fontPath = null;
        // Only these three names map to a bundled font path; any other name leaves fontPath null
        // and the font setup is skipped.
        switch (fontFamily) {
            case "OpenSans":
                fontPath = "fonts/OpenSans-Regular.ttf";
                break;
            case "Weber":
                fontPath = "fonts/Weber-Regular.ttf";
                break;
            case "SourceSansPro":
                fontPath = "fonts/SourceSansPro-Regular.ttf";
                break;
        }
        if (fontPath != null) {
            // The chosen file becomes Calligraphy's default font, and R.attr.fontPath lets
            // individual views name a different one.
            CalligraphyConfig calligraphyConfig = new CalligraphyConfig.Builder()
                    .setDefaultFontPath(fontPath)
                    .setFontAttrId(R.attr.fontPath)
                    .build();
            // ViewPump.init installs the interceptor globally, so views inflated through ViewPump
            // afterwards get the font.
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(calligraphyConfig))
                    .build());
        }
    }

    /**
     * Logs a SELECT_CONTENT event whose item id, item name and content type come straight from the
     * arguments.
     */
    public void registerContentEvent(String itemId, String itemName, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public static SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    public SplashHandler getSplashHandler() {
        return splashHandler;
    }

    /**
     * Each permission helper compares ContextCompat.checkSelfPermission for one permission with
     * PERMISSION_GRANTED, so it reports the current grant state and never requests anything.
     */
    public static boolean isAccessFineLocationPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAccessCoarseLocationPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkStatePermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isInternetPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadExternalStoragePermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWriteExternalStoragePermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadContactsPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadSmsPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadCallsPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCallPhonePermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadPhoneStatePermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

}
