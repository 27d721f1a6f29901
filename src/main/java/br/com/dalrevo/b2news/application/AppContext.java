/*
 * Holds one process-wide AppContext that caches the company configuration, loading it lazily from
 * the JSON stored in shared preferences on first use. getInstance creates the holder on demand and
 * resetInstance drops it, so the next lookup starts with an empty cache and reloads.
 */
package br.com.dalrevo.b2news.application;

import android.content.Context;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.model.CompanyConfig;
import br.com.dalrevo.b2news.util.SharedPreferencesUtils;
import br.com.dalrevo.b2news.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AppContext {

    static private AppContext instance = null;

    private CompanyConfig companyConfig = null;

    private AppContext() { }

    /**
     * Synchronized so concurrent first calls cannot create two holders.
     */
    synchronized public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }

        return instance;
    }

    synchronized public static void resetInstance() {
        instance = null;
    }

    public static boolean isTablet(Context ctx) {
        if (ctx.getResources().getBoolean(R.bool.isTablet))
            return true;
        else
            return false;

    }

    public CompanyConfig getCompanyConfig() {
        // An id of 0 counts as not loaded, so the stored JSON is read again.
        if (companyConfig == null || companyConfig.getId() == 0) {

            String json = null;

            if (SharedPreferencesUtils.getInstance().hasTag("SHARED_COMPANY_CONFIG")) {
                json = SharedPreferencesUtils.getInstance()
                    .getValue("SHARED_COMPANY_CONFIG", String.class);
            }

            // When no value is stored, or the stored string is empty, a default-constructed
            // CompanyConfig is cached instead of null.
            if (!StringUtils.isNullOrEmpty(json)) {
                setCompanyConfig(
                    new Gson().fromJson(json, new TypeToken<CompanyConfig>(){}.getType())
                );
            } else {
                setCompanyConfig(new CompanyConfig());
            }
        }

        return companyConfig;
    }

    public void setCompanyConfig(CompanyConfig companyConfig) {
        this.companyConfig = companyConfig;
    }
}
