/*
 * Subclass that gives ImageViewerActivity its url and view, then starts the load. onCreate
 * registers for view-change events and reads the "url" extra before the base onCreate, then sets
 * the layout. The setContentView override fires onViewChanged, which binds the ImageView and then
 * calls init. setIntent re-reads the extra. IntentBuilder_, with its url setter, builds the intent
 * from a Context or a support Fragment.
 */
package br.com.dalrevo.b2news.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import br.com.dalrevo.b2news.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageViewerActivity_ extends ImageViewerActivity implements HasViews, OnViewChangedListener {

    public static final String URL_EXTRA = "url";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the listener, then restores the
        // previous one once super.onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap; the override below triggers the image binding and init
        // from inside this call.
        setContentView(R.layout.activity_image_viewer);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation means findViewById can find the ImageView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Read only when the key is present, so an intent without it leaves url null.
            if (extras_.containsKey(URL_EXTRA)) {
                this.url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller assigns to.
        return (T) findViewById(id);
    }

    public static ImageViewerActivity_.IntentBuilder_ intent(Context context) {
        return new ImageViewerActivity_.IntentBuilder_(context);
    }

    public static ImageViewerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ImageViewerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The image view is assigned before init, because init loads into it.
        this.image = hasViews.internalFindViewById(R.id.image_viewer_image);
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ImageViewerActivity_.IntentBuilder_> {
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImageViewerActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ImageViewerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Puts the "url" extra that injectExtras_ reads back. It is this builder's only typed
         * extra setter.
         */
        public ImageViewerActivity_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment gets the result first. Otherwise an Activity context starts it
            // for a result through ActivityCompat. Any other context does a plain start with no
            // result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
