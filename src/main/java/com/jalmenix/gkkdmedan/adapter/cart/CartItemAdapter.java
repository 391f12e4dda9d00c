/*
 * Binds cart Products to rows with image, title, price and a quantity stepper, without a check box
 * or delete button. Each +/- click sets the Product's qty from the text field and then calls
 * updateCartTotals on the CartFragment2 passed in, so that fragment can recompute totals from the
 * same Product objects. The list is the caller's own and is read directly for the count and for
 * binding.
 */
package com.jalmenix.gkkdmedan.adapter.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.cart.CartFragment2;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Product;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class CartItemAdapter extends ArrayAdapter<Product> {

    private Context context;

    /**
     * Told after every +/- click, whether or not the quantity changed.
     */
    private CartFragment2 callback;

    private int layoutId;

    private ArrayList<Product> items;

    public CartItemAdapter(Context context, ArrayList<Product> items, CartFragment2 fragment) {
        // As in CartAdapter, the base adapter gets no list, so getCount and getView use items.
        super(context, R.layout.lst_crt_itm);

        this.context = context;
        this.layoutId = R.layout.lst_crt_itm;
        this.items = items;
        this.callback = fragment;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Product item = items.get(position);
        final ViewHolder holder;
        final View view;

        // Handlers are bound on every bind, so a recycled row updates the item it shows now.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        } else {
            view = convertView;
        }
        holder = new ViewHolder(view);
        view.setTag(holder);

        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // For example "2" becomes "1" and qty 1; at "0" the decrement is skipped and
                    // qty is set to 0.
                    int value = Integer.parseInt(holder.quantity.getText().toString());
                    if (value > 0) {
                        value -= 1;
                        holder.quantity.setText(String.valueOf(value));
                    }
                    item.qty = Integer.parseInt(holder.quantity.getText().toString());
                } catch (NumberFormatException e) {
                    // On text that is not an integer only the field is reset; item.qty is
                    // unchanged, yet totals are still refreshed below.
                    holder.quantity.setText("0");
                }
                // Placed after the try/catch, so totals refresh on every click, including one that
                // hit a bound.
                callback.updateCartTotals();
            }
        });

        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    int value = Integer.parseInt(holder.quantity.getText().toString());
                    // Capped at item.maxQty: with maxQty 3 and the field at "3", a click leaves 3
                    // and only refreshes totals.
                    if (value < item.maxQty) {
                        value += 1;
                        holder.quantity.setText(String.valueOf(value));
                    }
                    item.qty = Integer.parseInt(holder.quantity.getText().toString());
                } catch (NumberFormatException e) {
                    holder.quantity.setText("0");
                }
                callback.updateCartTotals();
            }
        });

        // Requires a non-empty imageUrls; only the first entry is shown.
        String listImageUrl = AppUtils.listImageUrl + item.imageUrls[0];
        Glide.with(this.context.getApplicationContext()).load(listImageUrl).crossFade().into(holder.image);
        holder.title.setText(item.title);
        // Currency, then the price grouped by the default locale; for example 2500 in an English
        // locale gives "<currency> 2,500".
        holder.price.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
        // The field shows the stored qty, so the next +/- click starts from it.
        holder.quantity.setText(String.valueOf(item.qty));
        AppUtils.applyThemeTextColor(this.context, holder.price);

        return view;
    }

    public static final class ViewHolder {
        public final ImageView image;

        public final TextView title;

        public final TextView price;

        public final TextView quantity;

        public final Button minusButton;

        public final Button plusButton;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            quantity = (TextView) view.findViewById(R.id.quantity);
            minusButton = (Button) view.findViewById(R.id.minus);
            plusButton = (Button) view.findViewById(R.id.plus);
        }
    }
}
