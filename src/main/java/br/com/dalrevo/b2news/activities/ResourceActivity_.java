/*
 * Subclass of ResourceActivity that copies four launch extras into the inherited fields, inflates
 * activity_resource, binds twelve views and four click handlers, and then calls init(). init()
 * picks reserve or cancel mode. The parent's onCreate runs between registering on this class's own
 * OnViewChangedNotifier and restoring the previous one. setContentView afterwards fires that
 * notifier and so onViewChanged. The nested builder sets resourceId, reservationId and
 * myReservationText by key before starting the screen.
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

public final class ResourceActivity_ extends ResourceActivity implements HasViews, OnViewChangedListener {

    public static final String RESOURCE_ID_EXTRA = "resourceId";
    public static final String RESERVATION_ID_EXTRA = "reservationId";
    public static final String MY_RESERVATION_TEXT_EXTRA = "myReservationText";
    public static final String TIMESTAMP_EXTRA = "timestamp";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_resource);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Absent keys keep the field defaults, so no reservationId means reserve mode and no
        // timestamp means 0. Values of another type also read back as the default: a timestamp
        // stored as an int gives getLong 0, not the int.
        if (extras_ != null) {
            if (extras_.containsKey(RESOURCE_ID_EXTRA)) {
                this.resourceId = extras_.getInt(RESOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(RESERVATION_ID_EXTRA)) {
                this.reservationId = extras_.getInt(RESERVATION_ID_EXTRA);
            }
            if (extras_.containsKey(MY_RESERVATION_TEXT_EXTRA)) {
                this.myReservationText = extras_.getString(MY_RESERVATION_TEXT_EXTRA);
            }
            if (extras_.containsKey(TIMESTAMP_EXTRA)) {
                this.timestamp = extras_.getLong(TIMESTAMP_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras keeps the fields in step with a replaced intent. init() is not
        // rerun by this, so the views keep what they showed.
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static ResourceActivity_.IntentBuilder_ intent(Context context) {
        return new ResourceActivity_.IntentBuilder_(context);
    }

    public static ResourceActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ResourceActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.photoView = hasViews.internalFindViewById(R.id.resource_photo);
        this.nameView = hasViews.internalFindViewById(R.id.resource_name);
        this.locationView = hasViews.internalFindViewById(R.id.resource_location);
        this.descriptionView = hasViews.internalFindViewById(R.id.resource_description);
        this.myReservationView = hasViews.internalFindViewById(R.id.resource_my_reservation);
        this.cancelButton = hasViews.internalFindViewById(R.id.resource_cancel);
        this.reserveForm = hasViews.internalFindViewById(R.id.resource_reserve_form);
        this.dateView = hasViews.internalFindViewById(R.id.resource_date);
        this.scheduleView = hasViews.internalFindViewById(R.id.resource_schedule);
        this.reservationsView = hasViews.internalFindViewById(R.id.resource_reservations);
        this.startButton = hasViews.internalFindViewById(R.id.resource_start);
        this.finishButton = hasViews.internalFindViewById(R.id.resource_finish);
        // The start and finish buttons are looked up again as plain Views for their listeners;
        // both lookups use the same ids and return the same objects.
        View view_resource_start = hasViews.internalFindViewById(R.id.resource_start);
        View view_resource_finish = hasViews.internalFindViewById(R.id.resource_finish);
        View view_resource_reserve = hasViews.internalFindViewById(R.id.resource_reserve);
        View view_resource_cancel = hasViews.internalFindViewById(R.id.resource_cancel);
        // Each listener is attached only if its id is in the layout, and it forwards the click to
        // the parent's handler.
        if (view_resource_start != null) {
            view_resource_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceActivity_.this.startClicked();
                }
            });
        }
        if (view_resource_finish != null) {
            view_resource_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceActivity_.this.finishClicked();
                }
            });
        }
        if (view_resource_reserve != null) {
            view_resource_reserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceActivity_.this.reserveClicked();
                }
            });
        }
        if (view_resource_cancel != null) {
            view_resource_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceActivity_.this.cancelClicked();
                }
            });
        }
        // init() comes last because it writes to the bound views and reads the copied extras, both
        // ready only at this point.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ResourceActivity_.IntentBuilder_> {
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ResourceActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ResourceActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Each setter stores one extra under its constant key and returns the builder, so calls
         * chain before the screen is started.
         */
        public ResourceActivity_.IntentBuilder_ resourceId(int resourceId) {
            return super.extra(RESOURCE_ID_EXTRA, resourceId);
        }

        /**
         * Pass 0 or leave it unset for reserve mode; a non-zero id opens cancel mode for that
         * reservation.
         */
        public ResourceActivity_.IntentBuilder_ reservationId(int reservationId) {
            return super.extra(RESERVATION_ID_EXTRA, reservationId);
        }

        public ResourceActivity_.IntentBuilder_ myReservationText(String myReservationText) {
            return super.extra(MY_RESERVATION_TEXT_EXTRA, myReservationText);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment, then Activity, then a plain Context; only the first two can deliver a
            // result for requestCode.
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
