/*
 * Renders each Order2 as a row of layout l_a_s showing the order number, supplier icon and name,
 * creation date and a status text. The row's detail button opens one of three order screens,
 * chosen by the numeric status code. Screens are launched through the owning ShoppingOrderFragment
 * with AppUtils.requestCodeReview, so results are delivered to that fragment's onActivityResult.
 * The order list is held by reference rather than copied into the ArrayAdapter's storage.
 */
package com.jalmenix.gkkdmedan.adapter.account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ord.ordacpac;
import com.jalmenix.gkkdmedan.act.ord.ordcpact;
import com.jalmenix.gkkdmedan.act.ord.ordetact;
import com.jalmenix.gkkdmedan.account.ShoppingOrderFragment;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Order2;

import java.util.ArrayList;

public class OrderListAdapter extends ArrayAdapter<Order2> {

    private static final String TAG = OrderListAdapter.class.getSimpleName();

    private Context context;
    private int layoutResId;
    private ArrayList<Order2> orders;
    private ShoppingOrderFragment ordersFragment;


    public OrderListAdapter(Context context, ArrayList<Order2> orders, ShoppingOrderFragment ordersFragment) {
        super(context, R.layout.l_a_s);

        layoutResId = R.layout.l_a_s;
        this.context = context;
        this.orders = orders;
        this.ordersFragment = ordersFragment;
    }

    @Override
    public int getCount() {
        // The superclass was constructed without items, so the count comes from the held list.
        return orders.size();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        // Captured as final so the click listener below refers to the order bound in this call.
        final Order2 order = orders.get(position);

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        // A fresh holder is built on every bind, recycled rows included, so the tag is rewritten
        // each time and is not read back here.
        OrderViewHolder viewHolder = new OrderViewHolder(row);
        row.setTag(viewHolder);

        viewHolder.title.setText(order.orderNo);

        String iconPath = AppUtils.appIconUrl + order.supplierIcon;
        Glide
                .with(context.getApplicationContext())
                .load(iconPath)
                .centerCrop()
                .crossFade()
                .into(viewHolder.icon);

        viewHolder.date.setText(order.creationDate);
        viewHolder.sellerName.setText(order.supplierName);
        viewHolder.status.setText(AppUtils.getOrderStatusText(order.orderStatus, getContext()));

        viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 opens ordcpact, status 2 opens ordacpac, and any other value opens
                // ordetact; for example, status 3 or 0 goes to ordetact. All three branches pass
                // the order's uniqueId under the same extra key with the same request code.
                if (order.orderStatus == 1) {
                    Intent intent = new Intent(getContext(), ordcpact.class);
                    intent.putExtra(AppUtils.extraSelectedOrderId, order.uniqueId);
                    ordersFragment.startActivityForResult(intent, AppUtils.requestCodeReview);

                } else if (order.orderStatus == 2) {
                    Intent intent = new Intent(getContext(), ordacpac.class);
                    intent.putExtra(AppUtils.extraSelectedOrderId, order.uniqueId);
                    ordersFragment.startActivityForResult(intent, AppUtils.requestCodeReview);

                } else { // other status
                    Intent intent = new Intent(getContext(), ordetact.class);
                    intent.putExtra(AppUtils.extraSelectedOrderId, order.uniqueId);
                    ordersFragment.startActivityForResult(intent, AppUtils.requestCodeReview);
                }
            }
        });

        // Runs on every bind, so a recycled button also gets the theme background again.
        AppUtils.applyThemeBackground(context, viewHolder.detailButton);

        return row;
    }


    /**
     * Caches the six child views of an l_a_s row. The layout must contain all six ids, since
     * getView uses every field without a null check.
     */
    public static final class OrderViewHolder {

        public final ImageView icon;
        public final TextView title;
        public final TextView status;
        public final Button detailButton;
        public final TextView date;
        public final TextView sellerName;


        public OrderViewHolder(View baseView) {
            icon = (ImageView) baseView.findViewById(R.id.icon);
            title = (TextView) baseView.findViewById(R.id.title_text);
            status = (TextView) baseView.findViewById(R.id.status);
            detailButton = (Button) baseView.findViewById(R.id.detail_text);
            date = (TextView) baseView.findViewById(R.id.date_text);
            sellerName = (TextView) baseView.findViewById(R.id.seller_name);
        }
    }
}
