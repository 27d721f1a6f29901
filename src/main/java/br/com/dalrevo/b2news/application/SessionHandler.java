/*
 * Stores the signed-in session in SharedPreferences as three Gson JSON strings: the auth response,
 * the user and the navigation menu. Each getter parses its string again, so nothing is cached in
 * memory between calls. A user counts as authenticated when the stored auth has an access token.
 * logoutIfNeeded removes the three entries and the company config key, resets AppContext and, for
 * reason "401", restarts the app at the splash in a cleared task.
 */
package br.com.dalrevo.b2news.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.dalrevo.b2news.activities.SplashActivity_;
import br.com.dalrevo.b2news.rest.B2Api;
import br.com.dalrevo.b2news.rest.model.AuthResponse;
import br.com.dalrevo.b2news.rest.model.ForumCategory;
import br.com.dalrevo.b2news.rest.model.NavigationData;
import br.com.dalrevo.b2news.rest.model.User;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Keeps the signed-in session (tokens, user and menu) as JSON in the application preferences.
 */
public class SessionHandler {
    /**
     * Preference keys for the three JSON entries. logoutIfNeeded removes all of them.
     */
    private static final String AUTH = "session_auth";
    private static final String USER = "session_user";
    private static final String MENU = "session_menu";

    private final SharedPreferences preferences;

    public SessionHandler(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setAuth(AuthResponse auth) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getAuth already sees the new value.
        preferences.edit().putString(AUTH, B2Api.gson().toJson(auth)).apply();
    }

    public AuthResponse getAuth() {
        // A missing key gives a null string, for which Gson returns null. isAuthenticated relies
        // on that.
        return B2Api.gson().fromJson(preferences.getString(AUTH, null), AuthResponse.class);
    }

    public boolean isAuthenticated() {
        // True only when auth is stored and its access token is non-null. Token expiry is not
        // checked here.
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        AuthResponse auth = getAuth();
        return auth == null ? null : auth.getAccessToken();
    }

    public void setUser(User user) {
        preferences.edit().putString(USER, B2Api.gson().toJson(user)).apply();
    }

    public User getUser() {
        return B2Api.gson().fromJson(preferences.getString(USER, null), User.class);
    }

    public String getCompanyId() {
        // Reads the stored user, so it depends on setUser having been called.
        return getUser().getCompanyId();
    }

    public int getUserId() {
        return getUser().getId();
    }

    public void setNavigationData(NavigationData data) {
        preferences.edit().putString(MENU, B2Api.gson().toJson(data)).apply();
    }

    public NavigationData getNavigationData() {
        return B2Api.gson().fromJson(preferences.getString(MENU, null), NavigationData.class);
    }

    /**
     * Forum category id to name, in the menu's order; empty until the menu has been loaded.
     */
    public HashMap<Integer, String> getForumCategories() {
        // A LinkedHashMap keeps insertion order, which is the menu's order. A repeated id keeps
        // its first position but takes the last name.
        HashMap<Integer, String> categories = new LinkedHashMap<>();
        NavigationData data = getNavigationData();
        if (data != null && data.getForums() != null) {
            for (ForumCategory forum : data.getForums()) {
                categories.put(forum.getId(), forum.getName());
            }
        }
        return categories;
    }

    /**
     * Ends the session. On "401" the user is sent back to the start; on "term" the caller does it.
     */
    public void logoutIfNeeded(Activity activity, String reason) {
        // All four keys go in one edit. AppContext is then reset so its company config is not
        // reused by the next session.
        preferences.edit().remove(AUTH).remove(USER).remove(MENU).remove("SHARED_COMPANY_CONFIG").apply();
        AppContext.resetInstance();
        // For any other reason, or a null activity, only the data is cleared and navigation is
        // left to the caller.
        if ("401".equals(reason) && activity != null) {
            // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to screens of
            // the ended session.
            SplashActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
            activity.finish();
        }
    }
}
