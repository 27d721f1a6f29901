/*
 * Main screen with a content container and a navigation drawer opening from the end edge. init
 * colours the toolbar from the company appearance. On first creation it puts the news list in the
 * container and the drawer fragment in the drawer. It also resets the title whenever the back
 * stack empties and refreshes the user. openFragment swaps the content, adding a back-stack entry
 * and closing the drawer; loadNotifications and loadPage both go through it. Both the menu item
 * and Back close an open drawer before doing anything else.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.NavigationDrawerFragment_;
import br.com.dalrevo.b2news.fragments.NewsListFragment_;
import br.com.dalrevo.b2news.fragments.NotificationListFragment_;
import br.com.dalrevo.b2news.fragments.PageFragment_;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: the news feed at home, and the navigation drawer at the end edge whose entries
 * open their screens in the content container.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {

    /**
     * Id of the single item added in onCreateOptionsMenu, matched again in onOptionsItemSelected.
     */
    private static final int MENU_DRAWER = 1;

    @ViewById(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        // The appearance comes from the stored company config. If the appearance, its toolbar
        // colour or the action bar is missing, the theme's colour stays.
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        if (appearance != null && appearance.getColorToolbar() != null && getSupportActionBar() != null) {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
            // opaque red. An unrecognised string throws IllegalArgumentException.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appearance.getColorToolbar())));
        }
        // Only on first creation: after recreation both fragments are restored, and replacing them
        // would reset the feed and the drawer.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container) == null) {
            // Both fragments go in one transaction with no back-stack entry, so Back from home
            // never removes them.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_signup__framelayout_fragment_container, NewsListFragment_.builder().build())
                    .replace(R.id.navigation_drawer, NavigationDrawerFragment_.builder().build())
                    .commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back at home: the feed's title again
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle(R.string.app_name);
                }
            }
        });
        // Refreshed each time the screen is built, and getUnreadCount reads its count from the
        // user stored by this call.
        loadUserInfo();
    }

    /**
     * Puts a screen in the content container (back returns to the previous one) and closes the drawer.
     */
    public void openFragment(Fragment fragment, String title) {
        // setTitle takes effect at once, while commit only schedules the swap.
        setTitle(title);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_signup__framelayout_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
        closeDrawer();
    }

    public void closeDrawer() {
        // Gravity.END matches a drawer placed at the end edge; the open, close and isDrawerOpen
        // calls must all use the same edge.
        drawerLayout.closeDrawer(Gravity.END);
    }

    public void loadUserInfo() {
        B2Application.getApi().getAuthService().getUserInfo().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    B2Application.getSessionHandler().setUser(response.body());
                } else if (response.code() == 401) {
                    // Only a 401 leads to the logout check. Other statuses and network failures
                    // are ignored, and the stored user stays as it was.
                    B2Application.getSessionHandler().logoutIfNeeded(MainActivity.this, "401");
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
            }
        });
    }

    public int getUnreadCount() {
        User user = B2Application.getSessionHandler().getUser();
        // Returns 0 while no user is stored, for example before loadUserInfo's first reply.
        return user == null ? 0 : user.getUnreadCount();
    }

    public void loadNotifications() {
        openFragment(NotificationListFragment_.builder().build(), getString(R.string.core_notifications));
    }

    public void loadPage(String title, String slug) {
        openFragment(PageFragment_.builder().slug(slug).build(), title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps the item in the action bar rather than the overflow. The
        // call to super keeps any items the base class adds.
        menu.add(Menu.NONE, MENU_DRAWER, Menu.NONE, R.string.core_menu)
                .setIcon(android.R.drawable.ic_menu_sort_by_size)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DRAWER) {
            // The same item toggles the drawer: it closes it when open and opens it otherwise.
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                closeDrawer();
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only with the drawer closed does it pop the back stack
        // or finish the activity.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
