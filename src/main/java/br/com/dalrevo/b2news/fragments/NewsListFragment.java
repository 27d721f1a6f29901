/*
 * Pages through the news endpoint, either the whole feed or one category chosen by mCategoryId.
 * Each page's items are split into slider items, shown as ViewPager carousel pages, and regular
 * items, shown in the ListView. page and pageCount track progress. Show more loads page + 1, while
 * a swipe reloads page 1, which clears both lists first. Both adapters read the fragment's own
 * lists, so showPage mutates those lists and then notifies both. Tapping a list item opens
 * NewsActivity_ for a result.
 */
package br.com.dalrevo.b2news.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.NewsActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.adapter.EventAdapter;
import br.com.dalrevo.b2news.rest.adapter.ForumPostAdapter;
import br.com.dalrevo.b2news.rest.adapter.MessageListAdapter;
import br.com.dalrevo.b2news.rest.adapter.NewsAdapter;
import br.com.dalrevo.b2news.rest.adapter.NotificationAdapter;
import br.com.dalrevo.b2news.rest.model.News;
import br.com.dalrevo.b2news.rest.model.NewsListParentModel;
import br.com.dalrevo.b2news.rest.service.NewsService;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * News feed of one category (0 = all), a page at a time: slider news as carousel pages above
 * the list, the others in the list.
 */
@EFragment(R.layout.fragment_news_list)
public class NewsListFragment extends Fragment {

    /**
     * Tag passed to the ErrorManager logging calls.
     */
    private static final String TAG = NewsListFragment.class.getSimpleName();

    /**
     * Also serves as the callbacks' sign that the views still exist; null means skip the response.
     */
    @ViewById(android.R.id.list)
    ListView mList;

    @ViewById(R.id.empty_view)
    TextView emptyView;

    /**
     * Shown after any error, hidden again by the next successful page.
     */
    @ViewById(R.id.offline_view)
    View offlineView;

    @ViewById(R.id.swipe_container)
    SwipeRefreshLayout mSwipe;

    @ViewById(R.id.progres_bar)
    ProgressBar progressBar;

    /**
     * Visible only while the last loaded page is below pageCount.
     */
    @ViewById(R.id.uiTvShowMore)
    AppCompatTextView tvShowMore;

    // The feed's layout has none of these three, so they stay null.
    @ViewById(R.id.list_vw)
    RecyclerView mList_vw;

    @ViewById(R.id.event_calendar)
    MaterialCalendarView mCalendar;

    @ViewById(R.id.uiEventsList)
    ExpandableListView elvEventsList;

    @Bean
    NotificationAdapter notificationAdapter;

    @Bean
    EventAdapter mAdapter;

    @Bean
    MessageListAdapter messageListAdapter;

    @Bean
    ForumPostAdapter forumPostAdapter;

    @App
    B2Application application;

    /**
     * Set through the generated builder, as the drawer does per category. 0 selects listNews, any
     * other value listNewsByCategory.
     */
    @FragmentArg
    protected int mCategoryId = 0;

    /**
     * Backing lists for both adapters. They are mutated in place and never reassigned, so the
     * adapters keep seeing them.
     */
    private final List<News> news = new ArrayList<>();
    private final List<News> sliders = new ArrayList<>();
    private NewsAdapter newsAdapter;
    private FragmentStatePagerAdapter carouselAdapter;
    private ViewPager carousel;
    /**
     * page is the last page shown and pageCount is the total from the last response; both are 0
     * before the first success.
     */
    private int page;
    private int pageCount;

    /**
     * Creates the adapters once per fragment instance and attaches them to the current views each
     * time the views are built, then loads page 1 with the progress bar showing.
     */
    @AfterViews
    protected void initFragment() {
        // Not bound by NewsListFragment_, so looked up here.
        carousel = (ViewPager) getView().findViewById(R.id.news_carousel);
        // Kept across view re-creations so the pages already in the child fragment manager are reused.
        if (carouselAdapter == null) {
            // With this behavior, only the current carousel page's fragment reaches the resumed
            // state.
            carouselAdapter = new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @Override
                public Fragment getItem(int position) {
                    return NewsCarouselFragment.newInstance(sliders.get(position));
                }

                @Override
                public int getCount() {
                    return sliders.size();
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes notifyDataSetChanged rebuild every page, so new sliders
                    // replace old page fragments instead of showing stale items.
                    return POSITION_NONE;
                }
            };
            // Created under the same null check as the carousel adapter, so it stays tied to the
            // same news list.
            newsAdapter = new NewsAdapter(getActivity(), news);
        }
        carousel.setAdapter(carouselAdapter);
        mList.setAdapter(newsAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNews((News) parent.getItemAtPosition(position));
            }
        });
        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes showPage clear both lists before adding.
                loadNews(1);
            }
        });
        tvShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // For example, after page 2 of 5 this requests page 3, whose items are appended.
                loadNews(page + 1);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        loadNews(1);
    }

    private void loadNews(final int pageToLoad) {
        NewsService newsService = B2Application.getApi().getNewsService();
        // pageToLoad is captured by the callback so showPage knows whether to clear the lists.
        Call<NewsListParentModel> call = mCategoryId == 0
                ? newsService.listNews(pageToLoad)
                : newsService.listNewsByCategory(mCategoryId, pageToLoad);
        call.enqueue(new Callback<NewsListParentModel>() {
            @Override
            public void onResponse(Call<NewsListParentModel> call, Response<NewsListParentModel> response) {
                if (mList == null) {
                    return;
                }
                // Clears both indicators, whichever one started this load.
                stopLoading();
                if (response.isSuccessful()) {
                    showPage(pageToLoad, response.body());
                } else if (response.code() == 401) {
                    // An "Inactive" status message adds a toast; logoutIfNeeded runs for every
                    // 401.
                    if ("Inactive".equals(response.message())) {
                        Toast.makeText(getContext(), getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
                    }
                    B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
                } else {
                    // The lists keep what they had; only the offline view is shown.
                    ErrorManager.getInstance().log(TAG, response);
                    offlineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<NewsListParentModel> call, Throwable t) {
                // Logged before the guard, so a failure is recorded even after the views are gone.
                ErrorManager.getInstance().log(TAG, t.getMessage(), t);
                if (mList == null) {
                    return;
                }
                stopLoading();
                offlineView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void stopLoading() {
        progressBar.setVisibility(View.GONE);
        mSwipe.setRefreshing(false);
    }

    /**
     * Assumes a non-null body with an embedded list. For example, page 1 with 10 items, 3 of them
     * sliders, gives 3 carousel pages and 7 list rows.
     */
    private void showPage(int loadedPage, NewsListParentModel body) {
        if (loadedPage == 1) {
            news.clear();
            sliders.clear();
        }
        for (News item : body.get_embedded().getList()) {
            if (item.isSlider()) {
                sliders.add(item);
            } else {
                news.add(item);
            }
        }
        page = loadedPage;
        pageCount = body.getPageCount();
        newsAdapter.notifyDataSetChanged();
        carouselAdapter.notifyDataSetChanged();
        carousel.setVisibility(sliders.isEmpty() ? View.GONE : View.VISIBLE);
        offlineView.setVisibility(View.GONE);
        emptyView.setVisibility(news.isEmpty() && sliders.isEmpty() ? View.VISIBLE : View.GONE);
        // For example, page 2 of 3 shows the link and page 3 of 3 hides it.
        tvShowMore.setVisibility(page < pageCount ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the news screen with the same extras the carousel sends.
     */
    private void openNews(News item) {
        // Stays 0 when detached; otherwise the host is cast to MainActivity.
        int unreadCount = 0;
        if (getActivity() != null) {
            unreadCount = ((MainActivity) getActivity()).getUnreadCount();
        }
        // Started for a result with request code 1.
        NewsActivity_.intent(getContext())
                .extra("news_id", item.getId())
                .extra("news_title", item.getTitle())
                .extra("news_photo", item.getImageUrl())
                .extra("news_color", item.getColor())
                .extra("category", item.getCategory())
                .extra("share_url", item.getShareUrl())
                .extra("share_enabled", item.isShareEnabled())
                .extra("unread_count", unreadCount)
                .startForResult(1);
    }
}
