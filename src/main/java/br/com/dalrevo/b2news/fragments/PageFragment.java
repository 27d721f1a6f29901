/*
 * Loads a server page into a WebView that can play video fullscreen, once AndroidAnnotations has
 * bound the views and fragment arguments. It sends the session's access token as a bearer header
 * with the load and shows a progress bar until the WebView reports the page finished.
 */
package br.com.dalrevo.b2news.fragments;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.webview.VideoEnabledWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a portal page by its slug, with fullscreen video.
 */
@EFragment(R.layout.fragment_page)
public class PageFragment extends Fragment {

    @FragmentArg
    String slug;

    @FragmentArg
    boolean isUnderApiPath;

    @ViewById(R.id.page_webview)
    VideoEnabledWebView webView;

    @ViewById(R.id.nonVideoLayout)
    RelativeLayout nonVideoLayout;

    @ViewById(R.id.videoLayout)
    RelativeLayout videoLayout;

    @ViewById(R.id.loadingProgressBar)
    ProgressBar progressBar;

    @App
    B2Application application;

    @AfterViews
    void init() {
        // Example: with slug "about", isUnderApiPath true gives base URL + "api/page/about" and
        // false gives base URL + "page/about"; the base URL already ends in "/" because B2Api adds
        // it.
        String url = B2Application.getApi().getBaseUrl() + (isUnderApiPath ? "api/" : "") + "page/" + slug;

        Map<String, String> headers = new HashMap<>();
        // Headers passed to loadUrl go only with this first request, not with links the user
        // follows inside the page.
        headers.put("Authorization", "Bearer " + B2Application.getSessionHandler().getAccessToken());

        webView.setVideoLayouts(nonVideoLayout, videoLayout);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, for redirects and frames; hiding an
                // already hidden bar does no harm.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Shown before loadUrl so the bar is visible for the whole load, until onPageFinished
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url, headers);
    }
}
