/*
 * Builds the navigation drawer at runtime once AndroidAnnotations has bound the views: the header
 * from the session user, then the rest from the portal's menu data. A successful menu response is
 * saved in the session handler and passed to showMenu. showMenu fills two containers: a
 * collapsible tree of menus and pages, and a flat list of bold captions and indented entries, each
 * section shown only when its NavigationData flag allows it. Entries either open a fragment
 * through MainActivity.openFragment, start an activity, or call other MainActivity methods, so the
 * host activity must be a MainActivity. All rows are plain TextViews indented by depth.
 */
package br.com.dalrevo.b2news.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.ForumActivity;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.TermsActivity;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.Category;
import br.com.dalrevo.b2news.rest.model.ForumCategory;
import br.com.dalrevo.b2news.rest.model.Menu;
import br.com.dalrevo.b2news.rest.model.NavigationData;
import br.com.dalrevo.b2news.rest.model.NavigationItem;
import br.com.dalrevo.b2news.rest.model.Page;
import br.com.dalrevo.b2news.rest.model.User;
import br.com.dalrevo.b2news.util.ErrorManager;
import br.com.dalrevo.b2news.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.builder.FragmentBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The drawer: the user on top, the menus with their pages as a tree, then every feature the
 * portal enables under its caption.
 */
@EFragment(R.layout.fragment_navigation_drawer)
public class NavigationDrawerFragment extends Fragment {

    private static final String TAG = "NavigationDrawer";

    /**
     * Holds the flat caption and entry rows. The menu callback treats null here as the views being
     * gone.
     */
    @ViewById(R.id.nav_container)
    LinearLayout navContainer;

    @ViewById(R.id.nav_header)
    ConstraintLayout navHeader;

    /**
     * Holds the menu tree. Its content is swapped as a whole on each showMenu.
     */
    @ViewById(R.id.treeview_container)
    FrameLayout treeviewContainer;

    @App
    B2Application application;

    /**
     * Fills the header only when a user is in the session, and loads the photo only for a
     * non-empty URL. It then requests the menu every time the views are built.
     */
    @AfterViews
    void init() {
        User user = B2Application.getSessionHandler().getUser();
        if (user != null) {
            ((TextView) navHeader.findViewById(R.id.nav_header_name)).setText(user.getName());
            ((TextView) navHeader.findViewById(R.id.nav_header_email)).setText(user.getEmail());
            if (!StringUtils.isNullOrEmpty(user.getUserPhotoUrl())) {
                B2Application.getApi().picasso(getContext()).load(user.getUserPhotoUrl())
                        .into((ImageView) navHeader.findViewById(R.id.nav_header_photo));
            }
        }
        B2Application.getApi().getAuthService().getMenu().enqueue(new Callback<NavigationData>() {
            @Override
            public void onResponse(Call<NavigationData> call, Response<NavigationData> response) {
                if (navContainer == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Saved in the session handler before the drawer is rendered from the same
                    // body.
                    B2Application.getSessionHandler().setNavigationData(response.body());
                    showMenu(response.body());
                } else if (response.code() == 401) {
                    B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
                } else {
                    // A non-401 error leaves the drawer without menu sections and shows the error
                    // through ErrorManager.
                    ErrorManager.getInstance().show(getContext(), TAG, response);
                }
            }

            @Override
            public void onFailure(Call<NavigationData> call, Throwable t) {
                ErrorManager.getInstance().show(getContext(), TAG, t);
            }
        });
    }

    /**
     * Builds the whole tree in a detached LinearLayout, then swaps it into the container so
     * earlier trees are dropped. Assumes getMenus is not null, since the loop iterates it
     * directly.
     */
    void showMenu(NavigationData data) {
        LinearLayout tree = new LinearLayout(getContext());
        tree.setOrientation(LinearLayout.VERTICAL);
        for (Menu menu : data.getMenus()) {
            addItem(tree, menu, 0);
        }
        treeviewContainer.removeAllViews();
        treeviewContainer.addView(tree);

        // Cleared first, so a repeated showMenu doesn't duplicate rows.
        navContainer.removeAllViews();
        // The news caption appears only for a non-empty category list. Each category opens
        // NewsListFragment_ built with its id.
        if (data.getCategories() != null && !data.getCategories().isEmpty()) {
            addCaption(data.getNewsCaption());
            for (Category category : data.getCategories()) {
                addEntry(category.getName(), NewsListFragment_.builder().mCategoryId(category.getId()));
            }
        }
        if (data.isEventsEnabled()) {
            // Events get a single entry with no caption above it.
            addEntry(data.getEventsCaption(), EventListFragment_.builder());
        }
        // Forums need both the flag and a non-null list. Each entry starts ForumActivity with that
        // forum's category id.
        if (data.isForumEnabled() && data.getForums() != null) {
            addCaption(data.getForumCaption());
            for (ForumCategory forum : data.getForums()) {
                addEntry(forum.getName(), new Intent(getContext(), ForumActivity.class)
                        .putExtra(ForumActivity.CATEGORY_ID_EXTRA, forum.getId()));
            }
        }
        if (data.isChatEnabled()) {
            // Depth 0, so chat sits at caption level but keeps a click action.
            addRow(data.getChatCaption(), 0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).openFragment(ChatFragment.newInstance(), getString(R.string.fragment_chat_title));
                }
            });
        }
        // Extra fields are on if either the portal or the user enables them. Description and extra
        // caption take the portal's value when it is non-null, and the user's value only when the
        // portal's is null and a user exists. For example, portal description null with user
        // description "A" gives "A"; portal "B" gives "B"; both null gives null.
        if (data.isMessageEnabled()) {
            User user = B2Application.getSessionHandler().getUser();
            addCaption(data.getMessageCaption());
            addEntry(data.getNewMessageCaption(), MessageFragment_.builder()
                    .useCategory(true)
                    .extraEnabled(data.isMessageExtraEnabled() || (user != null && user.isMessageExtraEnabled()))
                    .descriptionText(data.getMessageDescription() != null || user == null
                            ? data.getMessageDescription() : user.getMessageDescription())
                    .extraCaption(data.getMessageExtraCaption() != null || user == null
                            ? data.getMessageExtraCaption() : user.getMessageExtraCaption()));
            addEntry(data.getListMessageCaption(), MessageListFragment_.builder());
        }
        if (data.isResourcesEnabled()) {
            addCaption(data.getResourcesCaption());
            addEntry(data.getResourceReservationCaption(), ResourceListFragment_.builder());
            addEntry(data.getMyReservationsCaption(), MyReservationsFragment_.builder());
        }
        // Terms open TermsActivity with its hide-buttons extra set to true.
        if (data.isTermsEnabled()) {
            addEntry(data.getTermsCaption(), new Intent(getContext(), TermsActivity.class)
                    .putExtra(TermsActivity.EXTRA_HIDE_BUTTONS, true));
        }
        // Added last on every call, whatever the flags say.
        addRow(getString(R.string.core_notifications), 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadNotifications();
            }
        });
    }

    /**
     * A tree row: a menu opens and closes its pages, a page opens in MainActivity.
     */
    private void addItem(LinearLayout parent, final NavigationItem item, int depth) {
        // Recursive; depth grows by one per level and widens the indent. Color.parseColor throws
        // IllegalArgumentException for a color string it can't parse.
        TextView row = newRow(item.getName(), depth);
        if (item.getColor() != null) {
            row.setTextColor(Color.parseColor(item.getColor()));
        }
        parent.addView(row);
        // Children start hidden and each tap toggles them. An item with children never opens a
        // page, even if it is a Page.
        if (item.hasChildren()) {
            final LinearLayout children = new LinearLayout(getContext());
            children.setOrientation(LinearLayout.VERTICAL);
            children.setVisibility(View.GONE);
            for (NavigationItem child : item.getChildren()) {
                addItem(children, child, depth + 1);
            }
            parent.addView(children);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    children.setVisibility(children.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        } else if (item instanceof Page) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).loadPage(item.getName(), ((Page) item).getSlug());
                }
            });
        }
    }

    /**
     * A caption is a bold, unindented row in the flat list.
     */
    private void addCaption(String caption) {
        TextView view = addRow(caption, 0);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * build() runs on every click, so each tap hands MainActivity a new fragment.
     */
    private void addEntry(final String title, final FragmentBuilder<?, ? extends Fragment> builder) {
        addRow(title, 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openFragment(builder.build(), title);
            }
        });
    }

    /**
     * The same Intent is started on every click, and the drawer is closed after it starts.
     */
    private void addEntry(String title, final Intent intent) {
        addRow(title, 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
                ((MainActivity) getActivity()).closeDrawer();
            }
        });
    }

    /**
     * Always appends to navContainer; tree rows use newRow directly instead.
     */
    private TextView addRow(String text, int depth) {
        TextView row = newRow(text, depth);
        navContainer.addView(row);
        return row;
    }

    private TextView newRow(String text, int depth) {
        TextView row = new TextView(getContext());
        // 12 dp converted to pixels. At density 2.0 this is 24 px, so the left padding is 24 at
        // depth 0, 48 at depth 1 and 72 at depth 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(padding * (depth + 1), padding, padding, padding);
        row.setText(text);
        return row;
    }
}
