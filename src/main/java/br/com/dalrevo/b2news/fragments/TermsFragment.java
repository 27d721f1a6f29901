/*
 * Shows the terms page in a WebView and lets the user accept or refuse it. The page is fetched
 * from the API base URL plus api/terms, with the session's bearer token in a header. Accepting
 * posts to the terms service and opens the main screen on success, while refusing logs out and
 * returns to the splash screen. When the hideButtons argument is set, both buttons are hidden and,
 * inside TermsActivity, the toolbar shows an up arrow, giving a read-only view.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.MainActivity_;
import br.com.dalrevo.b2news.activities.SplashActivity_;
import br.com.dalrevo.b2news.activities.TermsActivity;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.util.ErrorManager;
import br.com.dalrevo.b2news.util.StringUtils;

import com.squareup.okhttp.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

@EFragment(R.layout.fragment_terms)
public class TermsFragment extends Fragment {

    private static final String TAG = "TermsFragment";

    /**
     * Read from the fragment arguments; it is false when not supplied.
     */
    @FragmentArg
    boolean hideButtons;

    @ViewById(R.id.webview)
    WebView webview;

    @ViewById(R.id.button_accept)
    Button button_accept;

    @ViewById(R.id.button_refuse)
    Button button_refuse;

    @App
    B2Application application;

    /**
     * Relies on application having been set before this method runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application.registerContentEvent(TAG, getString(R.string.event_description_terms_activity), "internal_page");

    }


    /**
     * Returns early when the buttons should stay, leaving the toolbar as it is in that case.
     */
    @AfterViews
    void setupButtons() {
        if (!hideButtons)
            return;
        button_accept.setVisibility(View.GONE);
        button_refuse.setVisibility(View.GONE);
        // Up navigation is only enabled inside TermsActivity; any other host keeps its own
        // toolbar.
        if (getActivity() instanceof TermsActivity) {
            ActionBar toolbar = ((TermsActivity) getActivity()).getSupportActionBar();
            if (toolbar != null) {
                toolbar.setDisplayHomeAsUpEnabled(true);
            }

        }
    }

    @AfterViews
    void setupWebView() {
        // Returns early when the WebView already has a URL, so the page loads at most once per
        // WebView.
        if (!StringUtils.isNullOrEmpty(webview.getUrl()))
            return;

        String url = B2Application.getApi().getBaseUrl() + "api/terms";

        Map<String, String> headers = new HashMap<>();
        // The token is sent in a request header rather than in the URL.
        headers.put("Authorization", "Bearer " + B2Application.getSessionHandler().getAccessToken());

        WebSettings ws = webview.getSettings();
        // Pinch zoom is allowed while the on-screen zoom controls stay hidden.
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webview.loadUrl(url, headers);

    }

    /**
     * Logs out with reason "term", opens the splash screen and closes the host activity.
     */
    @Click(R.id.button_refuse)
    void refuseTerms() {
        //sign out
        B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "term");
        SplashActivity_.intent(this).start();
        getActivity().finish();
    }


    @Click(R.id.button_accept)
    void acceptTerms() {

        // A progress dialog stays up for the duration of the request.
        final ProgressDialog loading = new ProgressDialog(getContext());
        loading.setIndeterminate(true);
        loading.setMessage(getString(R.string.registering));
        loading.show();
        B2Application.getApi().getTermsService().accept().enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Nothing is left to do once the screen is gone.
                if (getActivity() == null) return;
                loading.dismiss();
                if (response.isSuccessful()) {
                    // On success the main screen replaces the host activity.
                    MainActivity_.intent(getContext()).start();
                    getActivity().finish();
                } else {
                    // A non-success status is handed to ErrorManager, and the user stays on the
                    // terms screen to try again.
                    ErrorManager.getInstance().show(getContext(), TAG, response);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                if (getActivity() == null) return;
                loading.dismiss();
                ErrorManager.getInstance().show(getContext(), TAG, t);
            }
        });
    }
}
