/*
 * Lists the posts of one forum category and lets the user re-sort them, switch category, open a
 * post or start a new one. The subclass binds the view fields and then calls initFragment, which
 * wires the list, the swipe-to-refresh, the filter and category spinners and the buttons. Swipes,
 * spinner selections, retry actions and onResume all funnel into refreshPostList. refreshPostList
 * reads categoryId and selectedFilter, fetches posts through Retrofit, and fills the adapter or
 * shows the empty view. Its callbacks share two flags, theLastListWasEmpty and alreadyGetListPost,
 * with the buttons, so the view is rebuilt once after an empty result.
 */
package br.com.dalrevo.b2news.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.ForumActivity;
import br.com.dalrevo.b2news.activities.ForumPostViewerActivity_;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.adapter.ForumPostAdapter;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.Post;
import br.com.dalrevo.b2news.rest.service.ForumPostService;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForumListPostsFragment extends Fragment {

    private static final String TAG = ForumListPostsFragment.class.getSimpleName();
    ListView mList;
    B2Application application;
    protected ForumPostAdapter mAdapter;
    View emptyView;
    SwipeRefreshLayout mSwipe;
    LinearLayout new_post;
    LinearLayout change_categories;
    Spinner list_categories;
    Spinner fragment_post_list_filter;
    TextView filter_text;
    ImageView icon_0;
    ImageView icon_1;
    ImageView icon_2;
    /**
     * Category whose posts are listed; the subclass sets it from the fragment arguments, and the
     * category spinner changes it.
     */
    protected int categoryId;
    /**
     * Maps category id to display name, taken from the session; loadCategories and getCategoryId
     * both read it.
     */
    private HashMap<Integer,String> forumCategories;
    private ArrayList<String> forumCategoriesList;
    /**
     * Index chosen in the filter spinner; refreshPostList sends "asc" for 1 and "desc" for any
     * other index.
     */
    private int selectedFilter = 0;
    /**
     * Set when a successful load returned no posts and the swipe container was hidden in favour of
     * the empty view.
     */
    private boolean theLastListWasEmpty = false;
    /**
     * Limits the view rebuild after an empty list to once; the category and new-post buttons clear
     * it so a later load may rebuild again.
     */
    private boolean alreadyGetListPost = false;
    private Appearance appearance;

    protected void initFragment() {
        application.registerContentEvent(TAG, getString(R.string.message_details_viewed), "forum_posts");

        // Must be loaded before loadCategories runs below, since that method reads the map without
        // a null check.
        forumCategories = B2Application.getSessionHandler().getForumCategories();

        mList.setEmptyView(emptyView);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter item is cast to a post and its string id is parsed, so a non-numeric
                // id throws NumberFormatException.
                Post.PostBean.Posts post = (Post.PostBean.Posts) mAdapter.getItem(position);
                ForumPostViewerActivity_.intent(getContext()).extra("post_id", Integer.parseInt(post.getId())).start();
            }
        });

        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        mAdapter.init(getActivity());
        mList.setAdapter(mAdapter);

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPostList();
            }
        });

        // Posted rather than called directly, so the refresh indicator is switched on later on the
        // UI thread, after this setup returns.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });

        applyStyle();

        loadFilters();

        loadCategories();

        change_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category spinner is opened through this button instead of being tapped
                // directly.
                list_categories.performClick();
                alreadyGetListPost = false;
            }
        });

        filter_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment_post_list_filter.performClick();
            }
        });

        new_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alreadyGetListPost = false;
                ForumPostViewerActivity_.intent(getContext()).extra("new_post", true).extra("category_id", categoryId).start();
            }
        });

    }

    /**
     * Tints the filter text and the three icons with the company's action-button background
     * colour; Color.parseColor throws on a string it cannot parse.
     */
    private void applyStyle() {
        appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        int colorText = Color.parseColor(appearance.getColorActionButtonBg());
        filter_text.setTextColor(colorText);
        icon_0.setColorFilter(colorText);
        icon_1.setColorFilter(colorText);
        icon_2.setColorFilter(colorText);
    }


    public void loadFilters() {
        String[] list = getResources().getStringArray(R.array.post_list_filters);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
        fragment_post_list_filter.setAdapter(adapter);

        // The label starts on the first filter, matching selectedFilter's initial 0.
        filter_text.setText(list[0]);

        fragment_post_list_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 becomes "desc" and index 1 becomes "asc"; the label mirrors the choice
                // because the spinner itself is opened from filter_text.
                selectedFilter = i;
                filter_text.setText(list[i]);

                if (mSwipe != null) mSwipe.setRefreshing(true);
                refreshPostList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Spinner entries follow the HashMap's iteration order of the names, so their position says
     * nothing about the category id.
     */
    public void loadCategories() {
        Collection<String> values = forumCategories.values();
        forumCategoriesList = new ArrayList<String>(values);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, forumCategoriesList);

        list_categories.setAdapter(adapter);

        // Preselects the entry whose name matches the current id; the loop does not stop, so with
        // duplicate names the last match wins, and an unknown id selects nothing.
        String categoryName = forumCategories.get(categoryId);
        for (int i = 0; i < forumCategoriesList.size(); i++) {
            if (forumCategoriesList.get(i).equals(categoryName)) {
                list_categories.setSelection(i);
            }
        }

        list_categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String categoryName = forumCategoriesList.get(i);
                // The chosen name is turned back into an id and passed to the host, which is cast
                // to ForumActivity, so any other host throws ClassCastException.
                categoryId = getCategoryId(categoryName);
                if (getActivity() != null) {
                    ForumActivity mForumActivity = (ForumActivity)getActivity();
                    mForumActivity.changeCategory(categoryId);
                }

                if (mSwipe != null) mSwipe.setRefreshing(true);
                refreshPostList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // Falls back to the current category when the name is not found
    private int getCategoryId(String categoryName) {
        // Linear scan over the map; with duplicate names the first entry in HashMap order is
        // returned.
        int categoryIdToReturn = categoryId;
        for (Map.Entry<Integer, String> entry : forumCategories.entrySet()) {
            if (entry.getValue().equals(categoryName)) {
                categoryIdToReturn = entry.getKey();
                break;
            }
        }
        return categoryIdToReturn;
    }

    /**
     * Detaching and re-attaching recreates the view: onDestroyView clears the fields, and
     * onViewChanged binds them again and reruns initFragment.
     */
    private void reloadFragment() {
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so posts created or changed in the viewer activity appear on
        // return.
        refreshPostList();
    }

    public void refreshPostList() {
        ForumPostService postService = B2Application.getApi().getPostService();
        // Example: selectedFilter 1 gives "asc", while 0 or 2 gives "desc".
        String direction = selectedFilter == 1 ? "asc" : "desc";

        Call<Post> call = postService.listPosts(categoryId, direction);

        call.enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                // The view may be gone by the time the answer arrives.
                if (mSwipe == null) return;
                if (response.isSuccessful()) {
                    // The previous list hid the swipe container, so rebuild the view once
                    if (theLastListWasEmpty && !alreadyGetListPost) {
                        reloadFragment();
                        alreadyGetListPost = true;
                    }
                    theLastListWasEmpty = false;
                    mAdapter.setList(response.body().get_embedded().getList());
                    mAdapter.notifyDataSetChanged();
                    // An empty result hides the list container and sets the flag that triggers the
                    // rebuild on the next successful load.
                    if (mAdapter.getCount() == 0) {
                        theLastListWasEmpty = true;
                        mSwipe.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (mSwipe != null) mSwipe.setRefreshing(false);
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                handleErrorRetry(t);
            }
        });
    }

    /**
     * Expects mSwipe to be bound; the caller checks it before getting here.
     */
    public void handleErrorResponse(Response response) {
        mSwipe.setRefreshing(false);
        // A 401 logs the user out through the session handler, with an extra toast when the status
        // message is "Inactive"; any other status offers a retry.
        if (response.code() == 401) {
            if (response.message().equals("Inactive")) {
                Toast.makeText(getContext(), getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
            }
            B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
        } else {
            Snackbar.make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG).setAction(getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshPostList();
                        }
                    }).show();
        }
    }

    /**
     * Logs the throwable when there is one, then returns early if the view was destroyed, because
     * the snackbar needs mSwipe as its anchor.
     */
    public void handleErrorRetry(Throwable t) {
        if (t != null) ErrorManager.getInstance().log("ContactsFragment", t.getMessage(), t);
        if (mSwipe == null) return;
        mSwipe.setRefreshing(false);
        Snackbar.make(mSwipe, getString(R.string.message_error_list_view), Snackbar.LENGTH_LONG).setAction(getString(R.string.retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshPostList();
                    }
                }).show();
    }

}
