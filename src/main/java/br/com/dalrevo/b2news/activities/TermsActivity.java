/*
 * Shows the terms fragment in terms_container, passing the hideButtons extra (false when absent)
 * to its builder, and closes when the toolbar's home button is pressed.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.fragments.TermsFragment_;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Hosts the terms; with the hideButtons extra (from the drawer) they are read-only.
 */
public class TermsActivity extends AppCompatActivity {

    public static final String EXTRA_HIDE_BUTTONS = "hideButtons";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same ViewPump wrapping as the other activities, so the terms views go through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.terms_container, TermsFragment_.builder()
                            .hideButtons(getIntent().getBooleanExtra(EXTRA_HIDE_BUTTONS, false))
                            .build())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button only finishes this activity, returning to whatever screen opened
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
