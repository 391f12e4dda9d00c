/*
 * Opens shops with each navigation style through the ShopScreenTest helpers and checks where the
 * tab strip sits and which tab is darkened. It also checks how drawer, list and grid sections open
 * and go back, and that a recreated launcher rebuilds the same shop once. A last test checks that
 * a seller shop's colours don't carry over to the home shop. Each shop code passed to open or
 * launch selects a different shop. The names helper joins the section names an adapter shows.
 */
package com.jalmenix.gkkdmedan.appview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.wdg.tl.avtl;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J6 the shop's home screen in each navigation layout, and J12 a seller's shop in its own colours. */
public class NavigationLayoutsTest extends ShopScreenTest {
    @Test
    public void topTabsSelectAndDarkenTheTappedTab() {
        AppViewActivity activity = open(null);
        avtl tabs = activity.findViewById(R.id.navigation_layout);
        // Index 0 in its parent puts the tab strip first, which is the top-tab layout; the
        // bottom-tab shop expects index 1.
        assertEquals(0, ((ViewGroup) tabs.getParent()).indexOfChild(tabs));
        int red = color(R.color.app_red);
        // The selected tab's view takes the darkened shop colour, here the home shop's red, while
        // the other tabs keep the plain colour.
        assertEquals(AppUtils.darkenColor(red), color(tabs.getTabAt(0).customView));

        // Tab 3 is the map section. Once it is tapped, tab 3 becomes dark and tab 0 goes back to
        // plain red.
        View page = tab(activity, 3);
        assertNotNull(page.findViewById(R.id.map_view));
        assertEquals(AppUtils.darkenColor(red), color(tabs.getTabAt(3).customView));
        assertEquals(red, color(tabs.getTabAt(0).customView));
    }

    @Test
    public void bottomTabsAndOtherCodesAreTabs() {
        AppViewActivity bottom = open("toko-bawah");
        avtl tabs = bottom.findViewById(R.id.navigation_layout);
        // Index 1 puts the strip after the pager, at the bottom.
        assertEquals(1, ((ViewGroup) tabs.getParent()).indexOfChild(tabs));
        assertEquals("Books about Bali: cooking, history and culture.",
                ((TextView) tab(bottom, 0).findViewById(R.id.component_content)).getText().toString());
        assertNotNull(tab(bottom, 1).findViewById(R.id.reload_button));

        // A shop with another navigation code still gets top tabs, with the strip at index 0.
        AppViewActivity other = open("toko-lain");
        tabs = other.findViewById(R.id.navigation_layout);
        assertEquals(0, ((ViewGroup) tabs.getParent()).indexOfChild(tabs));
        assertEquals("About", ((TextView) tabs.getTabAt(0).customView.findViewById(R.id.tab_menu_text)).getText().toString());
        // A list section with no items offers no "Load more".
        assertEquals(View.INVISIBLE, tab(other, 2).findViewById(R.id.reload_button).getVisibility());
    }

    @Test
    public void aRecreatedLauncherShowsTheSameShopOnce() {
        // The shop is launched and waited for once before the recreate, so the recreation hits a
        // shop that has already been shown.
        ActivityController<AppViewActivity> launcher = launch("toko-bawah");
        shown(launcher);
        AppViewActivity activity = shown(launcher.recreate());
        assertEquals("Toko Buku Bali", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        ViewGroup column = (ViewGroup) activity.findViewById(R.id.toolbar).getParent();
        // The toolbar's column must hold exactly two children; a second copy of the navigation
        // would raise this count.
        assertEquals(2, column.getChildCount());
        assertEquals("Books about Bali: cooking, history and culture.",
                ((TextView) tab(activity, 0).findViewById(R.id.component_content)).getText().toString());
    }

    @Test
    public void aLauncherRecreatedOnAnOpenSectionShowsItsShopAgain() {
        ActivityController<AppViewActivity> launcher = launch("toko-daftar");
        AdapterView<?> list = content(shown(launcher)).findViewById(R.id.drawer_list);
        // Tapping the first list entry opens a section in place of the list before the activity is
        // recreated.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppViewActivity activity = shown(launcher.recreate());
        // After recreation the open section is gone and the shop's list shows again with its three
        // sections.
        assertNull(activity.findViewById(R.id.component_view));
        assertEquals("About, Coffee, Roastery", names(content(activity).findViewById(R.id.drawer_list)));
    }

    @Test
    public void drawerOpensAndATapShowsTheSectionAndClosesIt() {
        AppViewActivity activity = open("toko-laci");
        // This shop uses a drawer: its header shows the shop name, and the frame starts on the
        // first section.
        assertEquals("Rumah Ulos", ((TextView) activity.findViewById(R.id.drawer_header_text)).getText().toString());
        View frame = activity.findViewById(R.id.content_frame);
        assertEquals("Our story", ((TextView) frame.findViewById(R.id.component_title)).getText().toString());
        AdapterView<?> list = activity.findViewById(R.id.drawer_list);
        assertEquals("Our story, Ulos, Workshop, Blog, Order by phone", names(list));
        View panel = (View) list.getParent();
        // The drawer panel stays hidden until the toolbar toggle is tapped.
        assertEquals(View.GONE, panel.getVisibility());

        // The toggle is found as an ImageButton child of the toolbar; if there are several, the
        // last one wins.
        ImageButton toggle = null;
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int n = 0; n < toolbar.getChildCount(); n++) {
            if (toolbar.getChildAt(n) instanceof ImageButton) {
                toggle = (ImageButton) toolbar.getChildAt(n);
            }
        }
        toggle.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Picking entry 2 shows the map section in the frame, replaces the first section's title
        // and hides the panel again.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertNotNull(frame.findViewById(R.id.map_view));
        assertNull(frame.findViewById(R.id.component_title));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void listAndGridTapOpensTheSectionAndBackReturns() {
        // The same steps run for a list shop at position 0 and for a grid shop at position 1,
        // because the grid lists a different section first.
        tapOpensTheSectionAndBackReturns("toko-daftar", R.id.drawer_list, "About, Coffee, Roastery", 0,
                "Robusta coffee roasted in Jakarta.");
        tapOpensTheSectionAndBackReturns("toko-kisi", R.id.grid_list, "Paintings, About, Exhibitions", 1,
                "Paintings by Balinese artists.");
    }

    /** Taps a section of a list or grid shop: a MenuFragment shows it in place of the list, Back brings the list back. */
    private static void tapOpensTheSectionAndBackReturns(String shop, int listId, String sections, int position, String body) {
        AppViewActivity activity = open(shop);
        AdapterView<?> list = content(activity).findViewById(listId);
        assertEquals(sections, names(list));

        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        View menu = activity.findViewById(R.id.component_view);
        assertEquals(body, ((TextView) menu.findViewById(R.id.component_content)).getText().toString());
        // The app_view frame is no longer found while the section is showing.
        assertNull(content(activity));

        // Back removes the section instead of closing the launcher, so the list returns and the
        // activity is not finishing.
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.component_view));
        assertEquals(sections, names(content(activity).findViewById(listId)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sellerShopShowsInItsOwnColoursAndTheHomeShopKeepsItsOwn() {
        // The home shop is shown, then paused and stopped, so it stays behind the seller shop.
        ActivityController<AppViewActivity> home = launch(null);
        shown(home);
        home.pause().stop();
        ActivityController<AppViewActivity> seller = launch("toko-bawah");
        AppViewActivity activity = shown(seller);
        assertEquals("Toko Buku Bali", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        int blue = color(R.color.app_blue);
        // The seller shop's blue colours both the toolbar and the tab strip, and its first tab
        // takes the darkened blue.
        assertEquals(blue, color(activity.findViewById(R.id.toolbar)));
        avtl tabs = activity.findViewById(R.id.navigation_layout);
        assertEquals(blue, color(tabs));
        assertEquals(AppUtils.darkenColor(blue), color(tabs.getTabAt(0).customView));

        // Back to the home shop: another tab there is darkened in the home shop's red.
        seller.pause().stop().destroy();
        // The home launcher is restarted after the seller one is destroyed, to check that tab
        // colours are worked out from the home shop's red again.
        home.restart().resume();
        tab(home.get(), 2);
        int red = color(R.color.app_red);
        assertEquals(AppUtils.darkenColor(red), color(((avtl) home.get().findViewById(R.id.navigation_layout)).getTabAt(2).customView));
        assertEquals(red, color(((avtl) home.get().findViewById(R.id.navigation_layout)).getTabAt(0).customView));
    }

    /**
     * Builds each row through the adapter with no recycled view and joins each row's
     * component_text with ", "; an empty adapter gives an empty string.
     */
    private static String names(AdapterView<?> list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.component_text)).getText());
        }
        return names.toString();
    }
}
