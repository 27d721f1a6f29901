/*
 * Subclass of PageFragment that supplies the application, the page layout, its web view and layout
 * references, and reads a slug and an API-path flag from the fragment arguments. onCreate
 * registers the fragment with its own OnViewChangedNotifier and fills the injected field and the
 * arguments. onCreateView keeps the root view, and onViewCreated triggers onViewChanged, which
 * assigns the views and calls init. onDestroyView nulls those references, and FragmentBuilder_
 * writes the slug and flag into the bundle that onCreate later reads.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.webview.VideoEnabledWebView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PageFragment_
        extends PageFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap scopes init_'s listener registration to this fragment, and init_ runs
        // before super.onCreate so slug, isUnderApiPath and application are set first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Nullable
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null is returned when there is no content view; otherwise the found view is cast to the
        // type the caller expects.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the parent supplies no view; attachToRoot is false
            // because the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these fields stops the fragment from holding the web view and its layouts once
        // its view is destroyed.
        webView = null;
        nonVideoLayout = null;
        videoLayout = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PageFragment_.FragmentBuilder_ builder() {
        return new PageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(@NonNull HasViews hasViews) {
        // Each lookup is cast to its concrete view type, and init runs only after all four fields
        // are set.
        webView = ((VideoEnabledWebView) hasViews.internalFindViewById(R.id.page_webview));
        nonVideoLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.nonVideoLayout));
        videoLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.videoLayout));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.loadingProgressBar));
        init();
    }

    public final static String SLUG_ARG = "slug";
    public final static String IS_UNDER_API_PATH_ARG = "isUnderApiPath";

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Each key is read only when present, so an omitted slug or flag leaves the parent's
            // value unchanged.
            if (args.containsKey(SLUG_ARG)) {
                slug = args.getString(SLUG_ARG);
            }
            if (args.containsKey(IS_UNDER_API_PATH_ARG)) {
                isUnderApiPath = args.getBoolean(IS_UNDER_API_PATH_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<PageFragment_.FragmentBuilder_, PageFragment>
    {


        @Override
        public PageFragment build() {
            PageFragment_ fragment_ = new PageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Example: builder().slug("about").isUnderApiPath(true).build() puts both values in the
         * bundle, and onCreate then sets slug to "about" and isUnderApiPath to true.
         */
        public PageFragment_.FragmentBuilder_ slug(String slug) {
            args.putString(SLUG_ARG, slug);
            return this;
        }

        public PageFragment_.FragmentBuilder_ isUnderApiPath(boolean isUnderApiPath) {
            args.putBoolean(IS_UNDER_API_PATH_ARG, isUnderApiPath);
            return this;
        }

    }

}
