/*
 * Turns the order lines given to the constructor into rows of a list: getCount reports the held
 * list's size, and getView inflates the row layout when no recycled row is passed, looks up its
 * four views through LineViewHolder and fills them from the line at that position. The picture
 * loads asynchronously through Glide from AppUtils.listImageUrl followed by the line's image name,
 * while title, price and quantity are set at once.
 */
package com.jalmenix.gkkdmedan.adapter.order;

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
import com.jalmenix.gkkdmedan.model.OrderItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Read-only lines of an order: picture, title, price and quantity. Lines carry no view uid, so
 * rows open nothing.
 */
public final class ProductListAdapter extends ArrayAdapter<OrderItem> {

    private Context context;
    private int layoutResId;
    private ArrayList<OrderItem> lines;


    public ProductListAdapter(Context context, ArrayList<OrderItem> lines) {
        // ArrayAdapter is given the layout but no items, so its own list stays empty; getCount and
        // getView read lines instead.
        super(context, R.layout.own_lst_ord_line);

        this.context = context;
        layoutResId = R.layout.own_lst_ord_line;
        this.lines = lines;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            // attachToRoot is false because the list view adds the returned row to itself.
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        LineViewHolder viewHolder = new LineViewHolder(row);
        row.setTag(viewHolder);

        OrderItem line = lines.get(position);

        String imgPath = AppUtils.listImageUrl + line.image;
        // The application context ties the request to the app's lifetime rather than to one
        // screen; crossFade fades the picture in once it has loaded.
        Glide.with(context.getApplicationContext()).load(imgPath).crossFade().into(viewHolder.image);
        viewHolder.title.setText(line.title);
        // The currency followed by the locale-grouped amount, as in the cart rows.
        viewHolder.price.setText(String.format(Locale.getDefault(), "%s %s", line.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(line.price)));
        viewHolder.quantity.setText(String.format(Locale.getDefault(), context.getString(R.string.own_order_line_quantity_format), line.quantity));
        AppUtils.applyThemeTextColor(context, viewHolder.price);

        return row;
    }


    public static final class LineViewHolder {

        public final ImageView image;
        public final TextView title;
        public final TextView price;
        public final TextView quantity;


        public LineViewHolder(View baseView) {

            image = (ImageView) baseView.findViewById(R.id.image);
            title = (TextView) baseView.findViewById(R.id.title);
            price = (TextView) baseView.findViewById(R.id.price);
            quantity = (TextView) baseView.findViewById(R.id.quantity);
        }
    }
}
