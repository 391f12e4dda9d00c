/*
 * Builds the navigation screen for one AppItem inside a container, choosing by item.layout among
 * tab, drawer, list and grid layouts. Tab layouts get one tab per component plus an image pager
 * kept in step with the tabs. The drawer layout fills the activity's drawer list and shows a
 * component in a content frame. List and grid layouts open a MenuFragment per click. Each of these
 * layouts shades its views with AppUtils.getLayoutColor and uses the darkened shade for the
 * selection.
 */
package com.jalmenix.gkkdmedan.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.component.CategoryAdapter;
import com.jalmenix.gkkdmedan.adapter.component.GridItemAdapter;
import com.jalmenix.gkkdmedan.adapter.component.ImagePagerAdapter;
import com.jalmenix.gkkdmedan.adapter.component.ListItemAdapter;
import com.jalmenix.gkkdmedan.model.AppItem;
import com.jalmenix.gkkdmedan.model.Section;
import com.jalmenix.gkkdmedan.wdg.tl.avtl;

public class NavigationHelper
{
    private static final String TAG = NavigationHelper.class.getSimpleName();

    // Layout codes: 0 top tabs, 1 bottom tabs, 2 side drawer, 4 list, 5 grid; anything else falls back to top tabs
    public static void inflateNavigation(final Context context, FrameLayout container, final AppItem item)
    {
        // Layouts are inflated with no parent, so their root XML layout params are dropped and
        // addView at the end applies the container's defaults.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = null;
        // Clearing first means a repeat call replaces the previous navigation instead of stacking
        // a second one on it.
        container.removeAllViews();
        if (item.layout == 0)
        {
            inflatedLayout = inflater.inflate(R.layout.ap_v_top, null);
            setupTabNavigation(context, inflatedLayout, item);
        }
        else if (item.layout == 1)
        {
            inflatedLayout = inflater.inflate(R.layout.ap_view_btm, null);
            setupTabNavigation(context, inflatedLayout, item);
        }
        else if (item.layout == 2)
        {
            inflatedLayout = inflater.inflate(R.layout.ap_view_lft, null);

            final FrameLayout frameLayout = (FrameLayout) inflatedLayout.findViewById(R.id.content_frame);

            // These views are looked up on the activity, not the inflated layout, so the context
            // must be an Activity whose own layout holds these ids; only the content frame comes
            // from the inflated view.
            final DrawerLayout drawerLayout = (DrawerLayout) ((Activity) context).findViewById(R.id.drawer_layout);
            Toolbar toolbar = (Toolbar) ((Activity) context).findViewById(R.id.toolbar);

            ImageView drawerHeader = (ImageView) ((Activity) context).findViewById(R.id.drawer_header_icon);
            TextView drawerHeaderText = (TextView) ((Activity) context).findViewById(R.id.drawer_header_text);
            drawerHeaderText.setText(item.name);
            String imageUrl = AppUtils.appIconUrl + item.icon;
            Glide.with(context.getApplicationContext()).load(imageUrl).centerCrop().crossFade().into(drawerHeader);

            android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle((Activity) context, drawerLayout, toolbar);
            // syncState aligns the toolbar's drawer indicator with the drawer's current open or
            // closed state.
            actionBarDrawerToggle.syncState();

            ListView drawerListView = (ListView) ((Activity) context).findViewById(R.id.drawer_list);
            drawerListView.setAdapter(new ListItemAdapter(context, item.components));

            AdapterView.OnItemClickListener onItemClickListener = new DrawerItemClickListener(context, drawerLayout, frameLayout, item);
            // Position 0 is shown at once so the frame is not empty before any click;
            // item.components must therefore hold at least one entry.
            selectDrawerItem(context, drawerLayout, frameLayout, item, 0);
            drawerListView.setOnItemClickListener(onItemClickListener);

            drawerListView.setBackgroundColor(AppUtils.getLayoutColor(context));
            // The darkened color makes the pressed row stand out from the background set just
            // above.
            drawerListView.setSelector(new ColorDrawable(AppUtils.darkenColor(AppUtils.getLayoutColor(context))));

        }
        else if (item.layout == 4)
        {
            inflatedLayout = inflater.inflate(R.layout.ap_view_lst, null);
            ListView listView = (ListView) inflatedLayout.findViewById(R.id.drawer_list);
            listView.setAdapter(new CategoryAdapter(context, item.components));
            AdapterView.OnItemClickListener onItemClickListener = new ListItemClickListener(context, item);
            listView.setOnItemClickListener(onItemClickListener);
            listView.setBackgroundColor(AppUtils.getLayoutColor(context));
            listView.setSelector(new ColorDrawable(AppUtils.darkenColor(AppUtils.getLayoutColor(context))));
        }
        else if (item.layout == 5)
        {
            inflatedLayout = inflater.inflate(R.layout.ap_v_grid, null);
            GridView gridView = (GridView) inflatedLayout.findViewById(R.id.grid_list);
            gridView.setAdapter(new GridItemAdapter(context, item.components));
            AdapterView.OnItemClickListener onItemClickListener = new GridItemClickListener(context, item);
            gridView.setOnItemClickListener(onItemClickListener);
            gridView.setBackgroundColor(AppUtils.getLayoutColor(context));
            gridView.setSelector(new ColorDrawable(AppUtils.darkenColor(AppUtils.getLayoutColor(context))));
        }
        else
        {
            inflatedLayout = inflater.inflate(R.layout.ap_v_top, null);
            setupTabNavigation(context, inflatedLayout, item);
        }

        // Every branch assigns inflatedLayout, so the container ends with exactly one child.
        container.addView(inflatedLayout);
    }

    /**
     * Tabs are added in list order, so tab i, pager page i and component i all line up.
     */
    private static void setupTabNavigation(final Context context, View inflatedLayout, final AppItem item)
    {
        final avtl navigationLayout = (avtl) inflatedLayout.findViewById(R.id.navigation_layout);
        navigationLayout.setBackgroundColor(AppUtils.getLayoutColor(context));
        for (int i = 0, j = item.components.size(); i < j; i++)
        {
            Section component = item.components.get(i);
            View tab = LayoutInflater.from(navigationLayout.getContext()).inflate(R.layout.ap_view_menu_icn, null);
            TextView textView = (TextView) tab.findViewById(R.id.tab_menu_text);
            textView.setText(component.name);

            ImageView imageView = (ImageView) tab.findViewById(R.id.tab_menu_icon);
            // Tab icons use the company icon base URL, while the drawer header uses the app icon
            // URL.
            String imageUrl = AppUtils.companyIconUrl + component.icon;
            Glide.with(navigationLayout.context.getApplicationContext()).load(imageUrl).centerCrop().crossFade().into(imageView);

            TabLayout.Tab tabEntry = navigationLayout.newTab();
            tabEntry.setCustomView(tab);
            navigationLayout.addTab(tabEntry);
        }

        final ViewPager viewPager = (ViewPager) inflatedLayout.findViewById(R.id.navigation_pager);
        viewPager.setAdapter(new ImagePagerAdapter(context, item, item.header));
        // This keeps the tabs in step when the pager is swiped; the tab listener below drives the
        // pager in the other direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(navigationLayout));

        navigationLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Passing false jumps without the scroll animation before the tab backgrounds are
                // repainted.
                viewPager.setCurrentItem(tab.position, false);
                updateTabColors(context, viewPager, navigationLayout, item);
            }
        });

        // getTabAt(0) is null when there are no components, so nothing is selected in that case.
        if (navigationLayout.getTabAt(0) != null)
        {
            navigationLayout.getTabAt(0).select();
        }

        // An explicit color pass is needed because selecting a tab that is already selected counts
        // as a reselection, which the listener above does not handle.
        updateTabColors(context, viewPager, navigationLayout, item);
    }

    // Highlights the tab of the current pager page with the darker color
    private static void updateTabColors(Context context, ViewPager viewPager, avtl tabLayout, AppItem item)
    {
        // The pager's page, not the tab selection, picks the dark tab; with three components on
        // page 1, tab 1 is darkened and tabs 0 and 2 get the plain color.
        int selectedPosition = viewPager.getCurrentItem();
        for (int i = 0, j = item.components.size(); i < j; i++)
        {
            View tab = tabLayout.getTabAt(i).customView;
            if (tab != null)
            {
                if (selectedPosition == i)
                {
                    tab.setBackgroundColor(AppUtils.darkenColor(AppUtils.getLayoutColor(context)));
                }
                else
                {
                    tab.setBackgroundColor(AppUtils.getLayoutColor(context));
                }
            }
        }
    }

    /**
     * Used by the initial drawer setup and by DrawerItemClickListener: it closes the drawer if
     * open, then replaces the frame's content with the view ComponentViews builds for the
     * component at position.
     */
    static void selectDrawerItem(Context context, DrawerLayout drawerLayout, FrameLayout frameLayout, AppItem item, int position)
    {
        if (drawerLayout.isDrawerOpen())
        {
            drawerLayout.closeDrawers(false);
        }
        frameLayout.removeAllViews();
        View componentView = ComponentViews.createComponentView(context, frameLayout, item.components.get(position), item.header, item);
        frameLayout.addView(componentView);
    }
}
