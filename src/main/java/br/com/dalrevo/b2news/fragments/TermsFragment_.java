/*
 * Subclass that wires TermsFragment. During onCreate it injects the application and the
 * hideButtons argument. It then inflates the terms layout, binds the WebView and both buttons with
 * their click handlers, and runs setupButtons and setupWebView. onDestroyView clears the view
 * fields. FragmentBuilder_ creates instances whose argument bundle carries the hideButtons flag
 * under HIDE_BUTTONS_ARG.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TermsFragment_ extends TermsFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder and by injectFragmentArguments_.
     */
    public final static String HIDE_BUTTONS_ARG = "hideButtons";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the parent's onCreate sees both hideButtons and
        // application already set; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no view yet or the view has been destroyed.
        return ((contentView_ == null) ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_terms, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears the view references so a destroyed view is not held.
        webview = null;
        button_accept = null;
        button_refuse = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, with this fragment as the source of the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TermsFragment_.FragmentBuilder_ builder() {
        return new TermsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webview = (WebView) hasViews.internalFindViewById(R.id.webview);
        button_accept = (Button) hasViews.internalFindViewById(R.id.button_accept);
        button_refuse = (Button) hasViews.internalFindViewById(R.id.button_refuse);
        View view_button_refuse = hasViews.internalFindViewById(R.id.button_refuse);
        if (view_button_refuse != null) {
            view_button_refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TermsFragment_.this.refuseTerms();
                }
            });
        }
        View view_button_accept = hasViews.internalFindViewById(R.id.button_accept);
        if (view_button_accept!= null) {
            view_button_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TermsFragment_.this.acceptTerms();
                }
            });
        }
        // setupButtons and setupWebView run only after every view field and click listener is
        // bound.
        setupButtons();
        setupWebView();
    }

    /**
     * A missing bundle or key leaves hideButtons at its default of false. For example, a builder
     * call hideButtons(true) stores true, and this method reads it back.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(HIDE_BUTTONS_ARG)) {
                hideButtons = args.getBoolean(HIDE_BUTTONS_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<TermsFragment_.FragmentBuilder_, TermsFragment> {

        @Override
        public TermsFragment build() {
            // Builds this subclass so injection and wiring happen; args holds whatever the
            // builder's setters stored.
            TermsFragment_ fragment_ = new TermsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the flag under HIDE_BUTTONS_ARG and returns the builder for chaining.
         */
        public TermsFragment_.FragmentBuilder_ hideButtons(boolean hideButtons) {
            args.putBoolean(HIDE_BUTTONS_ARG, hideButtons);
            return this;
        }

    }

}
