/*
 * Shows the signed-in user's account area as a tab strip over a pager, or else a login prompt or a
 * no-connection message, choosing among these three panels each time updateContent runs. The pager
 * adapter is created once per fragment, while each new view wires the retry and login buttons and
 * then refreshes. A successful return from the login screen refreshes again. In the signed-in
 * panel, tabs are built from the account tab list, taps and swipes are kept in step, and the
 * chosen index is stored so it is selected again on the next refresh.
 */
package com.jalmenix.gkkdmedan.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.adapter.account.AccountPagerAdapter;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.wdg.tl.actl;

public class AccountFragment extends Fragment {
    private static final String TAG = AccountFragment.class.getSimpleName();
    public static int currentTab = 0;
    private View rootView;
    private SessionManager session;
    /**
     * Holder of the looked-up views, rebuilt in onCreateView and also set as the root view's tag.
     */
    AccountViews views;
    /**
     * Index of the last tab the user chose; it starts at 0 and, as an instance field, is applied
     * again whenever updateContent rebuilds the tabs for this fragment instance.
     */
    int selectedTab;
    /**
     * Created in onCreate with the child fragment manager, so it already exists when onCreateView
     * first calls updateContent.
     */
    private AccountPagerAdapter pagerAdapter;

    /**
     * Colours the tabs from the pager's current page rather than from the tab strip, so the result
     * follows the page actually shown. With the pager on page 1, tab 1 gets the theme text and
     * line colours and every other tab gets the inactive colours. Needs at least as many tabs as
     * there are account tab values, each with the custom view holding the text and line views that
     * updateContent inflates.
     */
    final void highlightCurrentTab() {
        int position = views.pager.getCurrentItem();
        int tabs = AppUtils.AccountTab.values().length;

        for (int i = 0; i < tabs; i++) {
            View tab = views.tabLayout.getTabAt(i).customView;
            TextView text = (TextView) tab.findViewById(R.id.tab_menu_text);
            View line = tab.findViewById(R.id.tab_menu_line);

            if (position == i) {
                AppUtils.applyThemeTextColor(getContext(), text);
                AppUtils.applyThemeBackground(getContext(), line);
            } else {
                text.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.account_tab_menu_text_inactive));
                line.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.account_tab_menu_line_inactive));
            }
        }
    }

    final void updateContent() {
        // Connectivity is checked before login state, so an offline user sees the no-connection
        // panel whether signed in or not.
        if (AppUtils.isNetworkConnected(getActivity())) {
            if (session.isLoggedIn()) {
                // show the main layout
                views.mainLayout.setVisibility(View.VISIBLE);
                views.noConnectionLayout.setVisibility(View.GONE);
                views.needLoginLayout.setVisibility(View.GONE);

                // display the pager adapter
                views.pager.setAdapter(pagerAdapter);

                // prepare the tab
                actl tab = views.tabLayout;
                // Adds one tab per account tab value in declaration order, so tab index i matches
                // pager page i and the index that highlightCurrentTab loops over.
                int tabCount = AppUtils.AccountTab.values().length;
                for (int i = 0; i < tabCount; i++) {
                    int title = AppUtils.AccountTab.values()[i].titleResId;
                    View layout = LayoutInflater.from(tab.getContext()).inflate(R.layout.tab_ant_menu, null);
                    ((TextView) layout.findViewById(R.id.tab_menu_text)).setText(tab.getContext().getString(title));
                    TabLayout.Tab tabEntry = tab.newTab();
                    tabEntry.setCustomView(layout);
                    tab.addTab(tabEntry);
                }

                // listener for the pager and the tab
                views.pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(views.tabLayout));
                // Pager swipes select the matching tab through the page-change listener, and taps
                // select it directly; both end in onTabSelected. The tab layout selects the first
                // tab on its own when it is added, so the later select() of tab 0 is a reselection
                // that does not reach this listener, which is why highlightCurrentTab is also
                // called directly afterwards.
                views.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public final void onTabSelected(TabLayout.Tab tab) {
                        // Switches page without smooth scrolling and records the index so a later
                        // refresh selects the same tab.
                        views.pager.setCurrentItem(tab.position, false);
                        selectedTab = tab.position;
                        highlightCurrentTab();
                    }
                });

                // go selected tab
                views.tabLayout.getTabAt(selectedTab).select();

                // highlight selected tab
                highlightCurrentTab();
            } else {
                // show the login prompt
                views.mainLayout.setVisibility(View.GONE);
                views.noConnectionLayout.setVisibility(View.GONE);
                views.needLoginLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // show the no-connection message
            views.mainLayout.setVisibility(View.GONE);
            views.noConnectionLayout.setVisibility(View.VISIBLE);
            views.needLoginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frg_act, container, false);
        views = new AccountViews(rootView, getActivity());
        rootView.setTag(views);
        // The toolbar title is part of the host activity's layout, which is why AccountViews looks
        // it up through the activity.
        views.toolbarTitle.setText(getString(R.string.account_toolbar_title));
        session = new SessionManager(getActivity());
        views.needLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login result comes back to onActivityResult under this same request code.
                startActivityForResult(new Intent(getActivity(), LgnAct.class), AppUtils.requestCodeDefault);
            }
        });
        views.noConnectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateContent();
            }
        });
        updateContent();
        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a login that returns RESULT_OK triggers a refresh; cancelling the login screen
        // leaves the prompt showing.
        if (requestCode == AppUtils.requestCodeDefault
                && resultCode == Activity.RESULT_OK) {
            updateContent();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = new AccountPagerAdapter(getChildFragmentManager());
    }

    /**
     * Lookups of the views the fragment uses, done once per inflated layout; every field except
     * the toolbar title is found inside the fragment's own view.
     */
    public static final class AccountViews {
        public final TextView toolbarTitle;
        public final ViewPager pager;
        public final actl tabLayout;
        // containers for different layout
        public final RelativeLayout mainLayout;
        public final RelativeLayout noConnectionLayout;
        public final Button noConnectionButton;
        public final RelativeLayout needLoginLayout;
        public final Button needLoginButton;

        public AccountViews(View view, Activity activity) {
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            pager = (ViewPager) view.findViewById(R.id.account_pager);
            tabLayout = (actl) view.findViewById(R.id.account_tab);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            noConnectionLayout = (RelativeLayout) view.findViewById(R.id.no_connection_layout);
            noConnectionButton = (Button) view.findViewById(R.id.no_connection_button);
            needLoginLayout = (RelativeLayout) view.findViewById(R.id.need_login_layout);
            needLoginButton = (Button) view.findViewById(R.id.need_login_button);
        }
    }
}
