/*
 * Binds a list of Sections to views that show each section's icon and name. The icon URL is the
 * company icon base URL followed by Section.icon, loaded with centre cropping and a cross-fade.
 * The caller's list is read directly for the count and for binding.
 */
package com.jalmenix.gkkdmedan.adapter.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Section;

import java.util.ArrayList;

public final class GridItemAdapter extends ArrayAdapter<Section> {

    private Context context;

    private int layoutId;

    private ArrayList<Section> items;

    public GridItemAdapter(Context context, ArrayList<Section> items) {
        // The base adapter gets no list, so getCount and getView read items instead.
        super(context, R.layout.l_a_v_g_c);

        this.context = context;
        this.layoutId = R.layout.l_a_v_g_c;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Section item = items.get(position);
        ViewHolder holder;
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        } else {
            view = convertView;
        }
        // A holder is rebuilt on each call, even for a recycled view.
        holder = new ViewHolder(view);
        view.setTag(holder);

        // The icon value is appended as it is, with no separator added; for example "a.png" goes
        // straight after companyIconUrl.
        String imageUrl = AppUtils.companyIconUrl + item.icon;
        Glide.with(context.getApplicationContext()).load(imageUrl).centerCrop().crossFade().into(holder.icon);
        holder.title.setText(item.name);

        return view;
    }

    public static final class ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.component_icon);
            title = (TextView) view.findViewById(R.id.component_text);
        }
    }
}
