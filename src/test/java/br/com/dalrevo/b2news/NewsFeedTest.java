/*
 * Checks the news feed fragment in MainActivity against the same data read directly through
 * NewsService: the list, paging with "show more", a category feed, the carousel's likes, and the
 * news screen with its share action. The titles(List, boolean) helper splits API items by
 * isSlider, and the tests expect slider items in the ViewPager carousel and the rest in the list.
 * open() places a fragment in the main container and waits for its view. carouselPage() searches
 * the pager's attached children by title and returns null until the page is there, so tests poll
 * it with waitFor.
 */
package br.com.dalrevo.b2news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.NewsActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.NewsListFragment_;
import br.com.dalrevo.b2news.rest.model.News;
import br.com.dalrevo.b2news.rest.service.NewsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The news feed, the carousel's likes and the news screen. */
public class NewsFeedTest extends AppTestBase {

    /**
     * Taken from B2Application.getApi() when each test instance is built.
     */
    private final NewsService news = B2Application.getApi().getNewsService();

    @Test
    public void feedShowsCategoryAndLoadsNextPage() throws Exception {
        MainActivity main = startMain();
        View home = open(main, null);
        List<News> page1 = news.listNews(1).execute().body().get_embedded().getList();
        List<News> page2 = news.listNews(2).execute().body().get_embedded().getList();
        waitFor(() -> titles(home).equals(titles(page1, false)));
        View showMore = home.findViewById(R.id.uiTvShowMore);
        assertEquals(View.VISIBLE, showMore.getVisibility());
        showMore.performClick();
        List<String> both = titles(page1, false);
        both.addAll(titles(page2, false));
        waitFor(() -> titles(home).equals(both));
        assertEquals(View.GONE, showMore.getVisibility());

        List<News> benefits = news.listNewsByCategory(2, 1).execute().body().get_embedded().getList();
        // Category 2 feed: its list holds the non-slider titles, and its carousel has one page per
        // slider item.
        View category = open(main, NewsListFragment_.builder().mCategoryId(2).build());
        waitFor(() -> titles(category).equals(titles(benefits, false)));
        List<String> sliders = titles(benefits, true);
        assertEquals(sliders.size(), ((ViewPager) category.findViewById(R.id.news_carousel)).getAdapter().getCount());
        waitFor(() -> carouselPage(category, sliders.get(0)) != null);

        // Back to the home feed: its carousel pages come back into the new view.
        main.onBackPressed();
        View again = open(main, null);
        waitFor(() -> carouselPage(again, titles(page1, true).get(0)) != null);
    }

    @Test
    public void carouselLikeThenUnlikeMovesTheCount() throws Exception {
        View home = open(startMain(), null);
        News first = news.listNews(1).execute().body().get_embedded().getList().get(0);
        waitFor(() -> carouselPage(home, first.getTitle()) != null);
        View page = carouselPage(home, first.getTitle());
        TextView count = page.findViewById(R.id.likes_count);
        ImageView icon = page.findViewById(R.id.likes_icon);
        int likes = first.getLikesCount();
        assertEquals(String.valueOf(likes), count.getText().toString());

        // Each tap toggles the like: the count moves by one, the icon switches drawable, and the
        // portal's own count follows.
        icon.performClick();
        waitFor(() -> count.getText().toString().equals(String.valueOf(likes + 1)));
        assertEquals(R.drawable.ic_like, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(likes + 1, news.getNews(first.getId()).execute().body().getLikesCount());

        icon.performClick();
        waitFor(() -> count.getText().toString().equals(String.valueOf(likes)));
        assertEquals(R.drawable.ic_not_liked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(likes, news.getNews(first.getId()).execute().body().getLikesCount());
    }

    @Test
    public void newsScreenShowsTheTappedItem() throws Exception {
        MainActivity main = startMain();
        View home = open(main, null);
        ListView list = home.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() > 0);
        News item = (News) list.getItemAtPosition(0);
        list.performItemClick(list.getChildAt(0), 0, item.getId());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(NewsActivity_.class.getName(), started.intent.getComponent().getClassName());

        NewsActivity_ screen = Robolectric.buildActivity(NewsActivity_.class, started.intent).setup().get();
        // The screen shows the description rendered from HTML, so the expected body is built the
        // same way.
        String body = Html.fromHtml(item.getDescription()).toString();
        waitFor(() -> text(screen, R.id.news_body).equals(body));
        assertEquals(item.getTitle(), text(screen, R.id.news_title));
        assertEquals(item.getCategory(), text(screen, R.id.news_category));

        screen.findViewById(R.id.news_share).performClick();
        // The share tap starts a chooser; the send intent inside it, under EXTRA_INTENT, carries
        // the news share URL as its text.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(item.getShareUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedShowsOfflineViewWhenPortalIsDown() throws Exception {
        MainActivity main = startMain();
        View feed = whilePortalDown(() -> {
            View v = open(main, NewsListFragment_.builder().mCategoryId(1).build());
            waitFor(() -> v.findViewById(R.id.offline_view).getVisibility() == View.VISIBLE);
            return v;
        });
        assertEquals(View.GONE, feed.findViewById(R.id.progres_bar).getVisibility());
    }

    @Test
    public void carouselLikeAnsweredAfterLeaving() throws Exception {
        News first = firstSliderShown();
        answersAfter(() -> {
            carouselPage(open(mainController.get(), null), first.getTitle()).findViewById(R.id.likes_icon).performClick();
            mainController.pause().stop().destroy();
        });
        assertEquals(first.getLikesCount() + 1, news.getNews(first.getId()).execute().body().getLikesCount());
    }

    @Test
    public void carouselPageRecreatedBySystemKeepsItsNews() throws Exception {
        News first = firstSliderShown();
        whilePortalDown(() -> {
            mainController.recreate();
            View again = open(mainController.get(), null);
            waitFor(() -> carouselPage(again, first.getTitle()) != null);
            return null;
        });
    }

    /** The first news of the feed, once the home shows its carousel page. */
    private News firstSliderShown() throws Exception {
        View home = open(startMain(), null);
        News first = news.listNews(1).execute().body().get_embedded().getList().get(0);
        waitFor(() -> carouselPage(home, first.getTitle()) != null);
        return first;
    }

    /** Puts fragment in the container as the drawer does (null: the home already there); returns its view. */
    static View open(MainActivity main, Fragment fragment) {
        if (fragment != null) {
            main.openFragment(fragment, "");
        }
        waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container);
            return shown.getView() != null && (fragment == null || shown == fragment);
        });
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container).getView();
    }

    /**
     * Titles of the list's items in order, each cast to News.
     */
    private static List<String> titles(View feed) {
        ListView list = feed.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((News) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * Keeps the titles whose isSlider equals sliders, in order: true gives the carousel's expected
     * titles, false the list's.
     */
    private static List<String> titles(List<News> items, boolean sliders) {
        List<String> titles = new ArrayList<>();
        for (News item : items) {
            if (item.isSlider() == sliders) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    /**
     * Only pages currently attached to the pager are searched; returns null when none has that
     * title.
     */
    private static View carouselPage(View feed, String title) {
        ViewPager pager = feed.findViewById(R.id.news_carousel);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.title)).getText().toString())) {
                return page;
            }
        }
        return null;
    }

    /**
     * Text of the TextView with that id in the activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
