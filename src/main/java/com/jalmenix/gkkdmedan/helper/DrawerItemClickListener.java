/*
 * Handles clicks in the side-drawer list by passing the clicked position, with the drawer, content
 * frame and AppItem captured when the drawer was built, to NavigationHelper.selectDrawerItem,
 * which shows that component in the frame.
 */
package com.jalmenix.gkkdmedan.helper;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.jalmenix.gkkdmedan.model.AppItem;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener
{
    final Context context;
    final DrawerLayout drawerLayout;
    final FrameLayout frameLayout;
    final AppItem item;

    DrawerItemClickListener(Context context, DrawerLayout drawerLayout, FrameLayout frameLayout, AppItem item)
    {
        this.context = context;
        this.drawerLayout = drawerLayout;
        this.frameLayout = frameLayout;
        this.item = item;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes item.components, so this only works when the drawer list is backed
        // by that same list, as inflateNavigation sets it up.
        NavigationHelper.selectDrawerItem(context, drawerLayout, frameLayout, item, position);
    }
}
