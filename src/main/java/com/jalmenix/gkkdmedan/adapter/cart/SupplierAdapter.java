/*
 * Lists Orders grouped by supplier; each row shows a round supplier icon, the name, the city, a
 * radio button and a nested ListView of that order's cart items. Only one row is selected at a
 * time. Clicking the row layout, radio button, icon, name or city stores that row's position in
 * selected and rebinds all rows, so only that row's radio stays checked. Every bind builds a fresh
 * CartAdapter over the order's items, so cart state lives in the Product objects, not in any
 * adapter.
 */
package com.jalmenix.gkkdmedan.adapter.cart;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Order;

import java.util.ArrayList;

public final class SupplierAdapter extends ArrayAdapter<Order> {

    /**
     * Index of the chosen supplier row, public so other code can read or set it. The constructor
     * sets it to 0, so the first row starts selected.
     */
    public int selected = -1;

    private Context context;

    private int layoutId;

    private ArrayList<Order> suppliers;

    /**
     * Passed to each nested CartAdapter.
     */
    private StringRequest request;

    public SupplierAdapter(Context context, ArrayList<Order> suppliers, StringRequest request) {
        // The base adapter gets no list, so getCount uses suppliers.
        super(context, R.layout.lst_crt_hdr);

        this.context = context;
        this.layoutId = R.layout.lst_crt_hdr;
        this.suppliers = suppliers;
        this.selected = 0;
        this.request = request;
    }

    @Override
    public final int getCount() {
        return suppliers.size();
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        Order item = suppliers.get(position);
        ViewHolder holder;
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        } else {
            view = convertView;
        }
        holder = new ViewHolder(view);
        view.setTag(holder);

        String imageUrl = AppUtils.appIconUrl + item.supplierIcon;
        final ImageView icon = holder.icon;
        // Loads the icon as a bitmap and shows a circular drawable made from it instead of the
        // plain bitmap.
        Glide.with(context.getApplicationContext()).load(imageUrl).asBitmap().centerCrop().dontAnimate().approximate().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(icon) {
            @Override
            protected final void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(SupplierAdapter.this.getContext().getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                icon.setImageDrawable(circularBitmapDrawable);
            }
        });
        holder.name.setText(item.supplierName);
        holder.city.setText(item.cityName);
        // The nested ListView gets a new CartAdapter on each bind; quantities and checks survive
        // because they are stored on the Products.
        holder.list.setAdapter(new CartAdapter(this.context, item.items, this.request));
        // For example, with three rows and selected 1, row 1 is checked and rows 0 and 2 are
        // unchecked.
        holder.radioButton.setChecked(position == selected);

        holder.layout.setTag(position);
        // Each clickable part runs the same two steps; with selected 0, tapping row 2's city sets
        // selected to 2, and the rebind unchecks row 0.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selected = position;
                // The rebind is what updates every radio button; setting selected alone would
                // leave the old row checked.
                notifyDataSetChanged();
            }
        });

        holder.radioButton.setTag(position);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selected = position;
                notifyDataSetChanged();
            }
        });

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selected = position;
                notifyDataSetChanged();
            }
        });

        holder.name.setTag(position);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selected = position;
                notifyDataSetChanged();
            }
        });

        holder.city.setTag(position);
        holder.city.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selected = position;
                notifyDataSetChanged();
            }
        });
        // Theme colour and tint are applied again on every bind.
        AppUtils.applyThemeTextColor(context, holder.city);
        AppUtils.applyThemeButtonTint(context, holder.radioButton);

        return view;
    }

    public static final class ViewHolder {
        public final RelativeLayout layout;

        public final RadioButton radioButton;

        public final ImageView icon;

        public final TextView name;

        public final TextView city;

        public final ListView list;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.supplier_layout);
            radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            icon = (ImageView) view.findViewById(R.id.supplier_icon);
            name = (TextView) view.findViewById(R.id.supplier_name);
            city = (TextView) view.findViewById(R.id.supplier_city);
            list = (ListView) view.findViewById(R.id.list_item);
        }
    }
}
