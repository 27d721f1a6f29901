/*
 * Hosts the post list of one forum category. onCreate reads the "category_id" extra and sets the
 * title through changeCategory. On a fresh start it also puts a ForumListPostsFragment_ for that
 * category into the container. changeCategory is public, so it can retitle the screen later and
 * record the new id.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.ForumListPostsFragment_;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Post list of one forum category, given by the int extra "category_id". The title follows the
 * category picked in the list.
 */
public class ForumActivity extends AppCompatActivity {

    public static final String CATEGORY_ID_EXTRA = "category_id";

    private int categoryId;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);

        // An intent without the extra gives category 0, and the title is looked up for 0.
        changeCategory(getIntent().getIntExtra(CATEGORY_ID_EXTRA, 0));

        // After recreation the fragment manager has already restored the list. Running the replace
        // again would swap it for a new list and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_forum__container, ForumListPostsFragment_.builder().categoryId(categoryId).build())
                    .commit();
        }
    }

    public void changeCategory(int categoryId) {
        this.categoryId = categoryId;
        // The title is the entry for this id in the session handler's forum categories.
        setTitle(B2Application.getSessionHandler().getForumCategories().get(categoryId));
    }
}
