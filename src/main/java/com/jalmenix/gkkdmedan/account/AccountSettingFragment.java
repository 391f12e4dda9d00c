/*
 * Shows the account settings screen as a pager of pages under a custom tab strip, with one tab per
 * AccountSettingTab constant. onCreate builds the pager adapter on the child fragment manager, and
 * onCreateView attaches it, builds the tabs and links tabs and pager both ways. Swipes move the
 * tab selection through the page change listener, and tab taps move the pager. Both paths end in
 * updateTabStyles, which highlights the tab that matches the pager's current item. selectedTab
 * keeps the last chosen position across view recreation.
 */
package com.jalmenix.gkkdmedan.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.account.HistoryTabPagerAdapter;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.wdg.tl.acstl;

public class AccountSettingFragment extends Fragment {
    /**
     * Holder for the looked-up views, also stored as the root view's tag.
     */
    AccountSettingViews views;

    private static final String TAG = AccountSettingFragment.class.getSimpleName();

    private View rootView;

    private HistoryTabPagerAdapter adapter;
    /**
     * Last tab position chosen. It starts at 0 and, as a field, outlives the view, so a rebuilt
     * view reselects the same tab.
     */
    int selectedTab;
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Daftar aksi yang dilakukan pada proses pembuatan tampilan antarmuka di dalam kelas
        rootView = inflater.inflate(R.layout.frg_act_stg, container, false);
        views = new AccountSettingViews(getActivity(), rootView);
        rootView.setTag(views);

        views.toolbarTitle.setText(getString(R.string.account_setting_toolbar_title));

        // Inisialisasi objek SessionManager
        session = new SessionManager(getActivity());

        // Pasangkan adapter
        views.pager.setAdapter(adapter);

        // One tab is added per enum constant in declaration order, so tab index i matches constant
        // i, which updateTabStyles relies on.
        for (int i = 0, count = AppUtils.AccountSettingTab.values().length; i < count; i++) {
            // Atur properti data berdasarkan indeks
            int titleResId = AppUtils.AccountSettingTab.values()[i].titleResId;

            final acstl targetTab = views.tabLayout;
            final TabLayout.Tab tab = targetTab.newTab();
            // Each tab gets its own inflated text-and-line layout, and updateTabStyles later finds
            // both children through the tab's custom view.
            final View menuView = LayoutInflater.from(targetTab.getContext()).inflate(R.layout.tab_act_stg_menu, null);
            // Set judul
            ((TextView) menuView.findViewById(R.id.tab_menu_text)).setText(targetTab.getContext().getString(titleResId));
            tab.setCustomView(menuView);

            targetTab.addTab(tab);
        }

        views.pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(views.tabLayout));
        views.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager is moved before styling because updateTabStyles reads the pager's
                // current item, not selectedTab. Passing false jumps to the page without a scroll
                // animation.
                views.pager.setCurrentItem(tab.position, false);

                selectedTab = tab.position;

                updateTabStyles();
            }
        });
        // Restores the saved position, which is 0 on first creation.
        views.tabLayout.getTabAt(selectedTab).select();

        // Applies the styles once for the starting state.
        updateTabStyles();

        return rootView;
    }

    /**
     * Gives the tab at the pager's current item the theme colours for its text and underline, and
     * gives every other tab the inactive colours. For example, with current item 1 of three tabs,
     * tabs 0 and 2 get the inactive colours.
     */
    final void updateTabStyles() {
        // Pilih tab
        final int selectedIndex = views.pager.getCurrentItem();

        for (int i = 0, count = AppUtils.AccountSettingTab.values().length; i < count; i++) {
            // Pilih tab
            final TabLayout.Tab tab = views.tabLayout.getTabAt(i);

            final View view = tab.customView;
            final TextView textView = (TextView) view.findViewById(R.id.tab_menu_text);
            final View lineView = view.findViewById(R.id.tab_menu_line);

            if (selectedIndex == i) {
                AppUtils.applyThemeTextColor(getContext(), textView);
                AppUtils.applyThemeBackground(getContext(), lineView);
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.account_setting_tab_menu_text_inactive));
                lineView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.account_setting_tab_menu_line_inactive));
            }
        }
    }

    /**
     * Runs before onCreateView, so the adapter exists by the time it is attached to the pager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Daftar aksi yang dilakukan pada proses pembuatan kelas
        super.onCreate(savedInstanceState);

        // Uses the child fragment manager given by getChildFragmentManager() for the pager pages.
        adapter = new HistoryTabPagerAdapter(getChildFragmentManager());
    }

    public static final class AccountSettingViews {
        public final TextView toolbarTitle;
        public final ViewPager pager;
        public final acstl tabLayout;

        public AccountSettingViews(Activity activity, View rootView) {
            // The toolbar title lives in the activity's layout, so it is looked up there rather
            // than in rootView.
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            pager = (ViewPager) rootView.findViewById(R.id.account_setting_pager);
            tabLayout = (acstl) rootView.findViewById(R.id.account_setting_tab);
        }
    }
}
