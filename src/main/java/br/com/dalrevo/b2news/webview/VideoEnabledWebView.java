/*
 * Turns on JavaScript and installs a chrome client that swaps layouts when a page's video goes
 * fullscreen. On show, the client keeps the platform callback, adds the video view filling
 * videoLayout, hides the page layout and shows the video layout. On hide, it reverses those steps,
 * empties videoLayout and tells the platform the custom view is gone. setVideoLayouts must run
 * before playback, and it replaces any chrome client set earlier.
 */
package br.com.dalrevo.b2news.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView whose pages can play video fullscreen: the video view replaces the page's layout
 * until the video leaves fullscreen.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * nonVideoLayout holds the page; videoLayout receives the fullscreen video view.
     */
    public void setVideoLayouts(final View nonVideoLayout, final ViewGroup videoLayout) {
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            private CustomViewCallback callback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                this.callback = callback;
                videoLayout.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                nonVideoLayout.setVisibility(View.INVISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                videoLayout.setVisibility(View.INVISIBLE);
                videoLayout.removeAllViews();
                nonVideoLayout.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onCustomViewHidden();
                    // Clearing the callback keeps a second hide from notifying the platform twice.
                    callback = null;
                }
            }
        });
    }
}
