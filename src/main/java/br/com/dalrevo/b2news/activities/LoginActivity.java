/*
 * Signs the user in through a chain of three asynchronous requests, each started from the previous
 * one's success. login checks both fields and posts the credentials; the session handler stores
 * the auth response, and loadUser fetches the user, whose company id drives loadCompanyConfig. The
 * config is saved to shared preferences, fonts are set up when it has an appearance, and
 * SplashActivity.goOn continues with the user. The button stays disabled while the chain runs and
 * is re-enabled on each failure path; all failures except a rejected login also go to the logout
 * check and the error display.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.rest.B2Api;
import br.com.dalrevo.b2news.rest.model.AuthLoginRequest;
import br.com.dalrevo.b2news.rest.model.AuthResponse;
import br.com.dalrevo.b2news.rest.model.CompanyConfig;
import br.com.dalrevo.b2news.rest.model.User;
import br.com.dalrevo.b2news.util.ErrorManager;
import br.com.dalrevo.b2news.util.SharedPreferencesUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in: user name and password; then loads the user and the company config and goes on.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    /**
     * These three are found in onCreate and stay null until then.
     */
    EditText username;
    EditText password;
    Button button;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        button = findViewById(R.id.login_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    void login() {
        // The user name is trimmed but the password is not, so a name of only spaces counts as
        // empty while a password is sent exactly as typed.
        String user = username.getText().toString().trim();
        String pass = password.getText().toString();
        if (TextUtils.isEmpty(user)) {
            username.setError(getString(R.string.error_field_required));
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            password.setError(getString(R.string.error_field_required));
            return;
        }
        // Disabled so that a second tap cannot start another sign-in while this one is in flight.
        button.setEnabled(false);
        B2Application.getApi().getAuthService().login(new AuthLoginRequest(user, pass)).enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                if (response.isSuccessful()) {
                    B2Application.getSessionHandler().setAuth(response.body());
                    loadUser();
                } else {
                    button.setEnabled(true);
                    password.setError(getString(R.string.login_error_credentials));
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                failed(t);
            }
        });
    }

    void loadUser() {
        B2Application.getApi().getAuthService().getUserInfo().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    B2Application.getSessionHandler().setUser(response.body());
                    // The same User object goes both to the session handler and to the config
                    // request.
                    loadCompanyConfig(response.body());
                } else {
                    failed(response);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                failed(t);
            }
        });
    }

    void loadCompanyConfig(final User user) {
        B2Application.getApi().getCompanyService()
                .getCompanyConfig(Integer.parseInt(user.getCompanyId()), null)
                .enqueue(new Callback<CompanyConfig>() {
                    @Override
                    public void onResponse(Call<CompanyConfig> call, Response<CompanyConfig> response) {
                        if (response.isSuccessful()) {
                            // The config is stored, and AppContext reset, before setupFonts and
                            // goOn run, so both see the new config.
                            storeCompanyConfig(response.body());
                            if (response.body().getAppearance() != null) {
                                B2Application_.getInstance().setupFonts();
                            }
                            SplashActivity.goOn(LoginActivity.this, user);
                        } else {
                            failed(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<CompanyConfig> call, Throwable t) {
                        failed(t);
                    }
                });
    }

    /**
     * Stored as JSON under SHARED_COMPANY_CONFIG, where AppContext reads it.
     */
    public static void storeCompanyConfig(CompanyConfig config) {
        // Serialized with B2Api's Gson. AppContext is reset after the write so that it does not
        // keep a config it read earlier.
        SharedPreferencesUtils.getInstance().setValue("SHARED_COMPANY_CONFIG", B2Api.gson().toJson(config));
        AppContext.resetInstance();
    }

    private void failed(Response<?> response) {
        // Each failure path runs in this order: logout check, button re-enabled, error shown.
        B2Application.getSessionHandler().logoutIfNeeded(this, "login");
        button.setEnabled(true);
        ErrorManager.getInstance().show(this, TAG, response);
    }

    private void failed(Throwable t) {
        B2Application.getSessionHandler().logoutIfNeeded(this, "login");
        button.setEnabled(true);
        ErrorManager.getInstance().show(this, TAG, t);
    }
}
