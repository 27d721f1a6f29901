/*
 * Subclass that wires EventActivity's annotated extra and views, then starts the event load.
 * onCreate registers this object for view-change events and reads "event_id" before the base
 * onCreate runs, then sets the layout. Its setContentView override fires onViewChanged, which
 * binds the four text views and only then calls init. setIntent re-reads the extra. IntentBuilder_
 * builds the intent that starts this class from a Context or from a support Fragment.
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

public final class EventActivity_ extends EventActivity implements HasViews, OnViewChangedListener {

    public static final String EVENT_ID_EXTRA = "event_id";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made the static current one while init_ runs, so
        // registerOnViewChangedListener attaches this activity to it. The previous notifier is put
        // back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap is undone. The override below fires onViewChanged from
        // inside this call, so views are bound and init starts here.
        setContentView(R.layout.activity_event);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are told only after inflation, so their findViewById calls can succeed. Any
        // later call would bind the views and run init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // The containsKey check leaves eventId untouched when the extra is absent, instead of
            // writing getInt's default.
            if (extras_.containsKey(EVENT_ID_EXTRA)) {
                this.eventId = extras_.getInt(EVENT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras when a new intent replaces the current one. init is not run again,
        // so the event on screen stays as it was.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a view of another type fails with
        // ClassCastException at the caller's assignment.
        return (T) findViewById(id);
    }

    public static EventActivity_.IntentBuilder_ intent(Context context) {
        return new EventActivity_.IntentBuilder_(context);
    }

    public static EventActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new EventActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.titleView = hasViews.internalFindViewById(R.id.event_title);
        this.datesView = hasViews.internalFindViewById(R.id.event_dates);
        this.placeView = hasViews.internalFindViewById(R.id.event_place);
        this.descriptionView = hasViews.internalFindViewById(R.id.event_description);
        // init comes only after all four views are assigned, because showEvent writes to each of
        // them.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<EventActivity_.IntentBuilder_> {
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EventActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EventActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment goes first so that its own onActivityResult gets the result.
            // Otherwise an Activity context goes through ActivityCompat. Any other context falls
            // back to a plain startActivity, which delivers no result.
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
