/*
 * Same as the grid handler but for the category list: a tap builds a MenuFragment from the
 * component at that row, the item's header and the item, and commits it through the activity's
 * fragment manager with a back-stack entry.
 */
package com.jalmenix.gkkdmedan.helper;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.jalmenix.gkkdmedan.menu.MenuFragment;
import com.jalmenix.gkkdmedan.model.AppItem;

final class ListItemClickListener implements AdapterView.OnItemClickListener
{
    final Context context;
    final AppItem item;

    ListItemClickListener(Context context, AppItem item)
    {
        this.context = context;
        this.item = item;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MenuFragment fragment = MenuFragment.newInstance(item.components.get(position), item.header, item);
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().replace(fragment).addToBackStack(fragment.getClass().getName()).commit();
    }
}
