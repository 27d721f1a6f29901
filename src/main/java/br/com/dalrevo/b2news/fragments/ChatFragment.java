/*
 * Hosts three chat tabs — conversations, groups and contacts — in a ViewPager kept in step with a
 * TabLayout. It passes itself to the conversations tab as that tab's new-conversation callback, so
 * the "new" action there switches to the contacts tab. While it is resumed it takes focus so it
 * can catch the back key.
 */
package br.com.dalrevo.b2news.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.models.base.AbstractFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends AbstractFragment implements View.OnClickListener,
        ChatConversationsFragment.IOnNewConversation{

    /**
     * Found in the activity's layout, not this fragment's; the back-key handler only acts when its
     * end drawer is closed.
     */
    private DrawerLayout drawerMenu;

    private TabLayout fragment_chat_tablayout_tabs = null;
    private ViewPager fragment_chat_viewpager = null;

    public ChatFragment() {
        this.layoutId = R.layout.fragment_chat;
    }

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    protected void initComponent(View v, Bundle savedInstanceState) {

        drawerMenu = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

        // The child fragment manager nests the tab fragments inside this fragment.
        adapter = new TabPagerAdapter(getChildFragmentManager());

        this.fragment_chat_tablayout_tabs = (TabLayout) v.findViewById(R.id.fragment_chat_tablayout_tabs);
        this.fragment_chat_viewpager = (ViewPager) v.findViewById(R.id.fragment_chat_viewpager);

        // Tab order must match the fragmentList order, because both are indexed by position: 0
        // conversations, 1 groups, 2 contacts.
        TabLayout.Tab tab = fragment_chat_tablayout_tabs.newTab();
        tab.setText(R.string.fragment_chat_conversations);
        fragment_chat_tablayout_tabs.addTab(tab, 0);

        tab = fragment_chat_tablayout_tabs.newTab();
        tab.setText(R.string.fragment_chat_groups);
        fragment_chat_tablayout_tabs.addTab(tab, 1);

        tab = fragment_chat_tablayout_tabs.newTab();
        tab.setText(R.string.fragment_chat_contact);
        fragment_chat_tablayout_tabs.addTab(tab, 2);

        fragment_chat_tablayout_tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        fragment_chat_tablayout_tabs.setTabTextColors(Color.WHITE, Color.WHITE);

        this.fragment_chat_viewpager.setAdapter(adapter);
        // Links both directions: a swipe selects the matching tab, and the tab listener below
        // moves the pager when a tab is tapped.
        this.fragment_chat_viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(fragment_chat_tablayout_tabs));
        this.fragment_chat_tablayout_tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // on changing the page
                // make respected tab selected
                ChatFragment.this.fragment_chat_viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Passing false selects the first page without a scroll animation.
        this.fragment_chat_viewpager.setCurrentItem(0, false);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setViews();
    }

    private void setViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        }
    }

    private void onClickClose() {

    }

    private TabPagerAdapter adapter;

    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * All three fragments are created up front in the constructor; the contacts tab is given a
         * null argument.
         */
        List<AbstractFragment> fragmentList = new ArrayList<AbstractFragment>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);

            fragmentList.add(ChatConversationsFragment.newInstance(ChatFragment.this));
            fragmentList.add(ConversationsGroupFragment.newInstance());
            fragmentList.add(ChatContactsFragment.newInstance(null));
        }
        @Override
        public Fragment getItem(int index) {

            return fragmentList.get(index);
        }

        @Override
        public int getCount() {
            // get item count - equal to number of tabs
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every item as changed, so a data-set change makes the pager
            // re-add its pages.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClickNewConversation() {
        if (fragment_chat_viewpager != null) {
            // Index 2 is the contacts tab set up in initComponent.
            fragment_chat_viewpager.setCurrentItem(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            // The root view must be focusable and focused to receive key events through the
            // listener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Back is consumed only while the end drawer is closed; when it is open the
                    // key passes through.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !drawerMenu.isDrawerOpen(Gravity.END)) {
                        onClickClose();
                        return true;
                    }

                    return false;
                }
            });
        }
    }
}
