/*
 * Binds each Product of a cart list to a row with image, title, price, quantity stepper, check box
 * and delete button. The +/- buttons and the check box write straight into the Product (qty,
 * checked), so the list objects, not the views, hold the user's choices. Delete runs as a chain: a
 * network check and a login check, then a confirmation dialog, then DeleteConfirmListener removes
 * the row and queues a DeleteCartRequest. The server's answer goes to DeleteResponseListener or
 * DeleteErrorListener. These helpers reach into this adapter's package-private items, request and
 * session fields.
 */
package com.jalmenix.gkkdmedan.adapter.cart;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Product;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CartAdapter extends ArrayAdapter<Product> {

    /**
     * Log tag also used by the delete listeners in this package.
     */
    static final String TAG = CartAdapter.class.getSimpleName();

    /**
     * The caller's own list; DeleteConfirmListener removes entries from it, so the caller sees
     * deletions as well.
     */
    ArrayList<Product> items;

    /**
     * Replaced by a new DeleteCartRequest on each confirmed delete.
     */
    StringRequest request;

    /**
     * Used here for the login check and by DeleteCartRequest for the user token.
     */
    SessionManager session;

    private Context context;

    private int layoutId;

    /**
     * The base adapter gets only the layout and no item list, so getCount and getView read items
     * instead.
     */
    public CartAdapter(Context context, ArrayList<Product> items, StringRequest request) {
        super(context, R.layout.licahi);

        this.context = context;
        this.layoutId = R.layout.licahi;
        this.items = items;
        this.request = request;
        this.session = new SessionManager(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Product item = items.get(position);
        final ViewHolder holder;
        final View view;

        // Listeners are attached on every bind. They capture this call's item, holder and position,
        // so a recycled row acts on the item it shows now.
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
                    // Quantity is read back from the text field, not from item.qty; for example
                    // "3" becomes 2, and at "0" the value stays 0.
                    int value = Integer.parseInt(holder.quantity.getText().toString());
                    if (value > 0) {
                        value -= 1;
                        holder.quantity.setText(String.valueOf(value));
                    }
                    // If the text is not an integer, the catch resets only the field to "0" and
                    // item.qty keeps its earlier value.
                    item.qty = Integer.parseInt(holder.quantity.getText().toString());
                } catch (NumberFormatException e) {
                    holder.quantity.setText("0");
                }
            }
        });

        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    int value = Integer.parseInt(holder.quantity.getText().toString());
                    // Upper bound is item.maxQty: with maxQty 5 and the field at "5", the field
                    // stays 5 and qty is set to 5 again.
                    if (value < item.maxQty) {
                        value += 1;
                        holder.quantity.setText(String.valueOf(value));
                    }
                    item.qty = Integer.parseInt(holder.quantity.getText().toString());
                } catch (NumberFormatException e) {
                    holder.quantity.setText("0");
                }
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Stored on the Product so the choice survives rebinding, which restores it below
                // through setChecked.
                item.checked = holder.checkBox.isChecked();
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The cast requires the adapter's context to be an Activity.
                if (!AppUtils.isNetworkConnected((Activity) context)) {
                    Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Only a logged-in session gets the dialog; otherwise a toast is shown and
                    // nothing is deleted.
                    if (session.isLoggedIn()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.cart_header_delete_confirmation_title));
                        // dialog params: message, positive button text and listener, negative button text and listener
                        builder.P.mMessage = context.getString(R.string.cart_header_delete_confirmation_message);
                        builder.P.mPositiveButtonText = context.getString(R.string.yes);
                        // The listener gets the position of this row's last bind; a delete
                        // rebinds every row.
                        builder.P.mPositiveButtonListener = new DeleteConfirmListener(CartAdapter.this, item.cartUniqueId, position);
                        builder.P.mNegativeButtonText = context.getString(R.string.cancel);
                        // With no listener, Cancel only closes the dialog.
                        builder.P.mNegativeButtonListener = null;
                        builder.show();
                    } else {
                        Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Requires imageUrls to hold at least one entry; the first is appended to the list image
        // base URL.
        String listImageUrl = AppUtils.listImageUrl + item.imageUrls[0];
        Glide.with(context.getApplicationContext()).load(listImageUrl).crossFade().into(holder.image);
        holder.title.setText(item.title);
        // Currency text, a space, then the price grouped by the default locale; for example 15000
        // in an English locale shows "<currency> 15,000".
        holder.price.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
        // Binding overwrites whatever a recycled row showed with this item's qty and checked
        // state, so the +/- handlers start from the stored qty.
        holder.quantity.setText(String.valueOf(item.qty));
        holder.checkBox.setChecked(item.checked);
        AppUtils.applyThemeTextColor(context, holder.price);
        AppUtils.applyThemeButtonTint(context, holder.checkBox);

        return view;
    }

    /**
     * Finds the row's child views by id; a new holder is built on every bind, even for a recycled
     * view.
     */
    public static final class ViewHolder {
        public final CheckBox checkBox;

        public final ImageButton deleteButton;

        public final ImageView image;

        public final TextView title;

        public final TextView price;

        public final TextView quantity;

        public final Button minusButton;

        public final Button plusButton;

        public ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.check_box);
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            quantity = (TextView) view.findViewById(R.id.quantity);
            minusButton = (Button) view.findViewById(R.id.minus);
            plusButton = (Button) view.findViewById(R.id.plus);
            deleteButton = (ImageButton) view.findViewById(R.id.delete);
        }
    }
}
