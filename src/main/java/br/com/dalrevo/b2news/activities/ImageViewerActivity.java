/*
 * Shows one image loaded from the "url" extra. Once the ImageView is bound, init has the API's
 * Picasso instance load the url into it. attachBaseContext wraps the context with ViewPump, as the
 * other screens do.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows one image, given by its url.
 */
@EActivity(R.layout.activity_image_viewer)
public class ImageViewerActivity extends AppCompatActivity {

    @Extra
    String url;

    @ViewById(R.id.image_viewer_image)
    ImageView image;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        // Picasso fetches and decodes in the background and sets the bitmap on the view when it is
        // ready, so init returns at once.
        B2Application.getApi().picasso(this).load(url).into(image);
    }
}
