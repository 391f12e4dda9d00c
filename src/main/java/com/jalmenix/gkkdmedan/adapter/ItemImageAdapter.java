/*
 * Shows Product entries as image-only cells, each loaded by Glide from AppUtils.listImageUrl plus
 * the product's first image path and center-cropped. Tapping a cell opens ItmVActivity with that
 * product's viewUid under AppUtils.extraSelectedListViewId. The list is kept outside ArrayAdapter,
 * so getCount reads it directly.
 */
package com.jalmenix.gkkdmedan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Product;

import java.util.ArrayList;

public final class ItemImageAdapter extends ArrayAdapter<Product> {

    private Context context;
    private ArrayList<Product> items;
    private int layoutResId;

    public ItemImageAdapter(Context context, ArrayList<Product> listItems) {
        super(context, R.layout.l_a_l_g);
        this.context = context;
        layoutResId = R.layout.l_a_l_g;
        items = listItems;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }
        // Looked up on every bind, since no holder is kept for these cells.
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Needs at least one entry in the product's imageUrls.
        String listImage = AppUtils.listImageUrl + items.get(position).imageUrls[0];
        Glide.with(context.getApplicationContext()).load(listImage).centerCrop().crossFade().into(image);

        // Handle click item
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent detailItemIntent = new Intent(context, ItmVActivity.class);
                detailItemIntent.putExtra(AppUtils.extraSelectedListViewId, items.get(position).viewUid);
                context.startActivity(detailItemIntent);
            }
        });

        return view;
    }
}
