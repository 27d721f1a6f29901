/*
 * Subclass of NewsActivity that copies eight launch extras into the inherited fields, inflates
 * activity_news, binds six views and the share click, and then calls init(). onCreate copies the
 * extras and registers this class on its own OnViewChangedNotifier before the parent's onCreate,
 * and restores the previous notifier after it. Only then does it set the content view, whose
 * notification triggers onViewChanged. setIntent copies the extras again, which updates the fields
 * but not the views already filled.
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

public final class NewsActivity_ extends NewsActivity implements HasViews, OnViewChangedListener {

    public static final String NEWS_ID_EXTRA = "news_id";
    public static final String NEWS_TITLE_EXTRA = "news_title";
    public static final String NEWS_PHOTO_EXTRA = "news_photo";
    public static final String NEWS_COLOR_EXTRA = "news_color";
    public static final String CATEGORY_EXTRA = "category";
    public static final String SHARE_URL_EXTRA = "share_url";
    public static final String SHARE_ENABLED_EXTRA = "share_enabled";
    public static final String UNREAD_COUNT_EXTRA = "unread_count";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_news);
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
        // Each field is set only when its key is present, so absent extras keep the defaults: 0
        // for the ids and counts, null for the strings, false for shareEnabled. A value stored
        // with the wrong type reads back as that same default; for example, a news_id stored as a
        // long gives getInt 0.
        if (extras_ != null) {
            if (extras_.containsKey(NEWS_ID_EXTRA)) {
                this.newsId = extras_.getInt(NEWS_ID_EXTRA);
            }
            if (extras_.containsKey(NEWS_TITLE_EXTRA)) {
                this.newsTitle = extras_.getString(NEWS_TITLE_EXTRA);
            }
            if (extras_.containsKey(NEWS_PHOTO_EXTRA)) {
                this.newsPhoto = extras_.getString(NEWS_PHOTO_EXTRA);
            }
            if (extras_.containsKey(NEWS_COLOR_EXTRA)) {
                this.newsColor = extras_.getString(NEWS_COLOR_EXTRA);
            }
            if (extras_.containsKey(CATEGORY_EXTRA)) {
                this.category = extras_.getString(CATEGORY_EXTRA);
            }
            if (extras_.containsKey(SHARE_URL_EXTRA)) {
                this.shareUrl = extras_.getString(SHARE_URL_EXTRA);
            }
            if (extras_.containsKey(SHARE_ENABLED_EXTRA)) {
                this.shareEnabled = extras_.getBoolean(SHARE_ENABLED_EXTRA);
            }
            if (extras_.containsKey(UNREAD_COUNT_EXTRA)) {
                this.unreadCount = extras_.getInt(UNREAD_COUNT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides the view class, and an id absent from
        // the layout returns null.
        return (T) findViewById(id);
    }

    public static NewsActivity_.IntentBuilder_ intent(Context context) {
        return new NewsActivity_.IntentBuilder_(context);
    }

    public static NewsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new NewsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.photoView = hasViews.internalFindViewById(R.id.news_photo);
        this.categoryBand = hasViews.internalFindViewById(R.id.news_category_band);
        this.categoryView = hasViews.internalFindViewById(R.id.news_category);
        this.titleView = hasViews.internalFindViewById(R.id.news_title);
        this.bodyView = hasViews.internalFindViewById(R.id.news_body);
        this.shareButton = hasViews.internalFindViewById(R.id.news_share);
        // The listener is attached only if the layout has the button, and each click calls
        // share().
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsActivity_.this.share();
                }
            });
        }
        // init() runs last because it writes to every bound view and starts the network load;
        // calling it earlier would dereference null views.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<NewsActivity_.IntentBuilder_> {
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewsActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), NewsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, so the result comes back to it. Otherwise an Activity gets it
            // through ActivityCompat, and a non-Activity context just starts the screen with no
            // request code.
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
