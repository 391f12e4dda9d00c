/*
 * Shows a list of Product rows. Each row has its first image loaded by Glide from
 * AppUtils.listImageUrl, the title and, when the price is positive, the currency and grouped
 * amount tinted with the selected theme colour. Tapping a row opens ItmVActivity with that
 * product's viewUid under AppUtils.extraSelectedListViewId.
 */
package com.jalmenix.gkkdmedan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Product;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class ItemDetailAdapter extends ArrayAdapter<Product> {

    private Context context;
    private ArrayList<Product> items;
    private int layoutResId;
    private int styleIndex;

    public ItemDetailAdapter(Context context, ArrayList<Product> listItems, int appColorStyle) {
        super(context, R.layout.lst_ap_lt_lt);
        this.context = context;
        layoutResId = R.layout.lst_ap_lt_lt;
        items = listItems;
        // Indexes AppUtils.ThemeColor.values(), so it must be a valid ordinal or setting a
        // priced row throws.
        styleIndex = appColorStyle;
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
        ItemViewHolder holder = new ItemViewHolder(view);
        view.setTag(holder);

        Product product = items.get(position);

        // The address is the first entry of imageUrls appended to AppUtils.listImageUrl, so each
        // product needs at least one image entry.
        String listImage = AppUtils.listImageUrl + product.imageUrls[0];
        // Loading through the application context ties Glide's request to the application rather
        // than to this list's screen; the image is center-cropped and faded in.
        Glide.with(context.getApplicationContext()).load(listImage).centerCrop().crossFade().into(holder.image);

        holder.title.setText(product.title);

        if (product.price > 0) {
            // Digit grouping follows the device locale; for example, currency Rp and price 15000
            // show as Rp 15,000 in an English locale and Rp 15.000 in an Indonesian one.
            holder.detail.setText(String.format(Locale.getDefault(), "%s %s", product.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(product.price)));
            holder.detail.setTextColor(ContextCompat.getColor(context, AppUtils.ThemeColor.values()[styleIndex].colorRes));
        } else {
            // Clearing the text keeps a recycled row from showing an earlier product's price.
            holder.detail.setText("");
        }

        // Handle click item
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent detailItemIntent = new Intent(context, ItmVActivity.class);
                // The product is read again from items at click time, using the captured position.
                detailItemIntent.putExtra(AppUtils.extraSelectedListViewId, items.get(position).viewUid);
                context.startActivity(detailItemIntent);
            }
        });

        return view;
    }

    public static final class ItemViewHolder {
        public final TextView detail;
        public final ImageView image;
        public final TextView title;

        public ItemViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            detail = (TextView) view.findViewById(R.id.detail);
        }
    }
}
