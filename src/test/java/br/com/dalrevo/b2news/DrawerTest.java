/*
 * Drives the main screen's navigation drawer and page tree under Robolectric. The tests check
 * which fragment lands in the content container and the title it sets, and that the terms screen
 * opens read-only. They check that a menu page loads its URL with a bearer header and swaps
 * layouts for fullscreen video. They also cover the image viewer and the two custom views,
 * CheckableConstraintLayout and PrefixedEditText. The helpers find a view by its exact text and
 * read the current fragment only after draining the main looper, because fragment transactions are
 * posted rather than run at once.
 */
package br.com.dalrevo.b2news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.activities.ImageViewerActivity_;
import br.com.dalrevo.b2news.activities.LoginActivity;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.TermsActivity;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.components.CheckableConstraintLayout;
import br.com.dalrevo.b2news.components.PrefixedEditText;
import br.com.dalrevo.b2news.fragments.NewsListFragment;
import br.com.dalrevo.b2news.fragments.PageFragment;
import br.com.dalrevo.b2news.webview.VideoEnabledWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The drawer and what it opens, the image viewer, and the two custom views. */
public class DrawerTest extends AppTestBase {

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * TextView whose whole text equals the string. It returns null when nothing matches, so a
     * caller that chains performClick on a missing label fails with a NullPointerException.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idling the main looper first runs any pending fragment commit from the last click; without
     * it findFragmentById could still return the previous fragment or null.
     */
    private static Fragment content(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container);
    }

    @Test
    public void drawerOpensNewsCategoryInContainerAndTermsReadOnly() throws Exception {
        MainActivity main = startMain();
        View nav = main.findViewById(R.id.nav_container);
        find(nav, "Benefícios").performClick();
        Fragment news = content(main);
        assertTrue(news instanceof NewsListFragment);
        // The chosen category reaches the fragment only through its arguments bundle, under the
        // key mCategoryId.
        assertEquals(2, news.getArguments().getInt("mCategoryId"));
        assertEquals("Benefícios", main.getTitle().toString());

        find(nav, "Termos de uso").performClick();
        // Robolectric records a started activity but does not launch it, so the captured intent is
        // replayed to build TermsActivity with the same extras the drawer sent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        // Opened from the drawer, the accept and refuse buttons are hidden and up navigation is
        // enabled, which is what makes this the read-only mode of the terms screen.
        assertEquals(View.GONE, terms.findViewById(R.id.button_accept).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.button_refuse).getVisibility());
        assertTrue((terms.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void menuPageLoadsWithBearerAndSwapsLayoutsForFullscreenVideo() throws Exception {
        MainActivity main = startMain();
        ViewGroup tree = (ViewGroup) ((ViewGroup) main.findViewById(R.id.treeview_container)).getChildAt(0);
        assertEquals("Institucional", ((TextView) tree.getChildAt(0)).getText().toString());
        assertEquals("Recursos Humanos", ((TextView) tree.getChildAt(2)).getText().toString());
        TextView page = find(tree, "Sobre a Dalrevo");
        // Sections start collapsed: the page label's parent is GONE until its section header is
        // clicked.
        assertEquals(View.GONE, ((View) page.getParent()).getVisibility());
        find(tree, "Institucional").performClick();
        assertEquals(View.VISIBLE, ((View) page.getParent()).getVisibility());
        page.performClick();

        assertTrue(content(main) instanceof PageFragment);
        assertEquals("Sobre a Dalrevo", main.getTitle().toString());
        VideoEnabledWebView web = main.findViewById(R.id.page_webview);
        // The shadow keeps the last URL and headers passed to loadUrl. The page slug is appended
        // to the API base URL, and the session's access token is sent as a Bearer Authorization
        // header.
        String url = shadowOf(web).getLastLoadedUrl();
        String bearer = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
        assertEquals(B2Application.getApi().getBaseUrl() + "page/sobre", url);
        assertEquals("Bearer " + B2Application.getSessionHandler().getAccessToken(), bearer);

        View progress = main.findViewById(R.id.loadingProgressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand; that call is
        // what hides the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());

        View nonVideo = main.findViewById(R.id.nonVideoLayout);
        ViewGroup video = main.findViewById(R.id.videoLayout);
        List<String> hidden = new ArrayList<>();
        // Showing a custom view makes the normal layout INVISIBLE (not GONE) and puts the given
        // view in as the video layout's only child. The lambda stands in for the custom view
        // callback and records each call.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(main), () -> hidden.add("hidden"));
        assertEquals(View.INVISIBLE, nonVideo.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(1, video.getChildCount());
        // Hiding reverses both visibilities and must call the custom view callback exactly once,
        // which the size of 1 checks.
        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, nonVideo.getVisibility());
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(1, hidden.size());
    }

    @Test
    public void imageViewerShowsTheImageAtItsUrl() throws Exception {
        signIn("ana", "ana123");
        Intent intent = ImageViewerActivity_.intent(RuntimeEnvironment.getApplication())
                .url(B2Application.getApi().getFileUrl(3)).get();
        ImageView image = Robolectric.buildActivity(ImageViewerActivity_.class, intent).setup().get()
                .findViewById(R.id.image_viewer_image);
        // Picasso's dispatcher batches on a delay: let the clock run
        waitFor(() -> {
            // Each poll advances the main looper clock by 100 ms so delayed messages run; the wait
            // ends once the ImageView holds a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
    }

    @Test
    public void checkableLayoutTogglesAndReportsTapsAndPrefixedEditTextDrawsItsPrefix() {
        // The login screen only supplies a Context for constructing the two views.
        LoginActivity main = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckableConstraintLayout row = new CheckableConstraintLayout(main, null);
        List<String> events = new ArrayList<>();
        // The listener gets the new state and whether a click caused it. The click gives
        // "true/true" and the later programmatic toggle gives "false/false".
        row.setOnCheckedChangeListener((checked, fromClick) -> events.add(checked + "/" + fromClick));
        row.performClick();
        assertTrue(row.isChecked());
        // The checked state must appear in the drawable state as state_checked, because state-list
        // drawables read it from there.
        assertTrue(contains(row.getDrawableState(), android.R.attr.state_checked));
        row.toggle();
        assertEquals(List.of("true/true", "false/false"), events);

        PrefixedEditText phone = new PrefixedEditText(main);
        phone.setPrefix("+55");
        List<String> drawn = new ArrayList<>();
        // This Canvas subclass records each string instead of painting it, so the test can see
        // exactly what the prefix drawable draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // The prefix is painted by the left compound drawable, at index 0, so that slot must be
        // filled after setPrefix.
        assertNotNull(phone.getCompoundDrawables()[0]);
        phone.getCompoundDrawables()[0].draw(canvas);
        assertEquals(List.of("+55"), drawn);
    }

    /**
     * Linear scan that returns true on the first equal entry, and false for an empty array.
     */
    private static boolean contains(int[] states, int state) {
        for (int s : states) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }
}
