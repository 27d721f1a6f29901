/*
 * Displays one news item in two steps. init() fills the title, category, band colour, photo and
 * share button from the launch extras and starts loadNews(). loadNews() requests the item by
 * newsId and overwrites those views with the portal's title, category, HTML body and image. A 401
 * reply logs the user out, with a toast first when the status message is "Inactive". Any other
 * failure goes to ErrorManager.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.News;
import br.com.dalrevo.b2news.util.ErrorManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One news item: shows what the caller sent at once, then the item as the portal has it.
 */
@EActivity(R.layout.activity_news)
public class NewsActivity extends AppCompatActivity {

    private static final String TAG = NewsActivity.class.getSimpleName();

    @Extra("news_id")
    int newsId;

    @Extra("news_title")
    String newsTitle;

    @Extra("news_photo")
    String newsPhoto;

    @Extra("news_color")
    String newsColor;

    @Extra("category")
    String category;

    @Extra("share_url")
    String shareUrl;

    @Extra("share_enabled")
    boolean shareEnabled;

    @Extra("unread_count")
    int unreadCount;

    @ViewById(R.id.news_photo)
    ImageView photoView;

    @ViewById(R.id.news_category_band)
    View categoryBand;

    @ViewById(R.id.news_category)
    TextView categoryView;

    @ViewById(R.id.news_title)
    TextView titleView;

    @ViewById(R.id.news_body)
    TextView bodyView;

    @ViewById(R.id.news_share)
    Button shareButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        titleView.setText(newsTitle);
        categoryView.setText(category);
        // newsColor must be a form Color.parseColor accepts, such as "#1E88E5", or it throws
        // IllegalArgumentException; null falls back to colorPrimaryLight.
        categoryBand.setBackgroundColor(newsColor != null ? Color.parseColor(newsColor) : getResources().getColor(R.color.colorPrimaryLight));
        // Without a photo extra the image view stays empty until the portal's image URL arrives in
        // loadNews.
        if (newsPhoto != null) {
            B2Application.getApi().picasso(this).load(newsPhoto).into(photoView);
        }
        // GONE rather than INVISIBLE, so the layout closes the gap when sharing is off.
        shareButton.setVisibility(shareEnabled ? View.VISIBLE : View.GONE);
        loadNews();
    }

    private void loadNews() {
        B2Application.getApi().getNewsService().getNews(newsId).enqueue(new Callback<News>() {
            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                if (response.isSuccessful()) {
                    News news = response.body();
                    titleView.setText(news.getTitle());
                    categoryView.setText(news.getCategory());
                    // The description is HTML; Html.fromHtml turns its tags into styled spans for
                    // the TextView.
                    bodyView.setText(Html.fromHtml(news.getDescription()));
                    B2Application.getApi().picasso(NewsActivity.this).load(news.getImageUrl()).into(photoView);
                } else if (response.code() == 401) {
                    // Only the status message "Inactive" adds the toast. Every 401 then goes to
                    // the session handler with the reason "401".
                    if ("Inactive".equals(response.message())) {
                        Toast.makeText(NewsActivity.this, getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
                    }
                    B2Application.getSessionHandler().logoutIfNeeded(NewsActivity.this, "401");
                } else {
                    ErrorManager.getInstance().show(NewsActivity.this, TAG, response);
                }
            }

            @Override
            public void onFailure(Call<News> call, Throwable t) {
                // Network errors and bodies that cannot be converted land here rather than in
                // onResponse.
                ErrorManager.getInstance().show(NewsActivity.this, TAG, t);
            }
        });
    }

    @Click(R.id.news_share)
    void share() {
        // A plain-text ACTION_SEND carrying the share URL, wrapped in a chooser titled news_share
        // so the user picks the target app each time.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(send, getString(R.string.news_share)));
    }
}
