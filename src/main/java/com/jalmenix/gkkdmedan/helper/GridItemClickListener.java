/*
 * Opens a MenuFragment for a tapped grid cell: the fragment is built from the component at that
 * position, the item's header and the item, then committed through the activity's fragment manager
 * and added to the back stack.
 */
package com.jalmenix.gkkdmedan.helper;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.jalmenix.gkkdmedan.menu.MenuFragment;
import com.jalmenix.gkkdmedan.model.AppItem;

final class GridItemClickListener implements AdapterView.OnItemClickListener
{
    final AppItem item;
    final Context context;

    GridItemClickListener(Context context, AppItem item)
    {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MenuFragment fragment = MenuFragment.newInstance(item.components.get(position), item.header, item);
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().replace(fragment).addToBackStack(fragment.getClass().getName()).commit();
    }
}
