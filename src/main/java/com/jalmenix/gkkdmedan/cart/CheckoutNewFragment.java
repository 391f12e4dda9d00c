/*
 * Shows the closing message once an order has been placed. The text comes from the hosting chcact
 * activity's Order2, whose category picks service or general wording. The confirm button only
 * finishes the host. firstLoad limits loading to one pass per view and is reset in onDestroyView,
 * so each new view loads the text again.
 */
package com.jalmenix.gkkdmedan.cart;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.crt.chcact;
import com.jalmenix.gkkdmedan.model.Order2;

import static com.jalmenix.gkkdmedan.helper.AppUtils.applyThemeBackground;
import static com.jalmenix.gkkdmedan.helper.AppUtils.extraSelectedOrderId;

public class CheckoutNewFragment extends Fragment {
    private static final String TAG = CheckoutNewFragment.class.getSimpleName();

    private View view;
    private CheckoutNewHolder holder;
    private Boolean firstLoad = true;
    private Order2 order;
    private String orderId;

    /**
     * Declared and checked when the view is torn down, but never assigned here, so it stays null.
     */
    private StringRequest request;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the view
        view = inflater.inflate(R.layout.frg_chk_nw, container, false);
        // Initialize the holder
        holder = new CheckoutNewHolder(view, getActivity());
        view.setTag(holder);

        // Get the orderId from the intent
        orderId = getActivity().getIntent().getStringExtra(extraSelectedOrderId);

        // Set the title
        holder.title.setText(getString(R.string.cart_checkout_new_title));


        // Button event
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is all confirm does; no request is sent.
                getActivity().finish();
            }
        });
        applyThemeBackground(getContext(), holder.confirmButton);

        // Load the data
        if (firstLoad) {
            firstLoad = false;
            // Requires a chcact host, which supplies the order whose category is read just below.
            if (getActivity() instanceof chcact) {
                chcact act = (chcact) getActivity();
                order = act.order;
            }

            // Category 1 selects the service wording; every other value gets the general one.
            if (order.category == 1) {
                holder.content.setText(getString(R.string.cart_checkout_new_content_service));
            } else {
                holder.content.setText(getString(R.string.cart_checkout_new_content));
            }
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        if (request != null) {
            request.cancel();
        }
        super.onDestroyView();
        // Reset after the view is gone, so the next onCreateView, whose content view is new and
        // lacks this text, sets it again.
        firstLoad = true;
    }

    public static final class CheckoutNewHolder {
        public final TextView title;
        public final TextView content;
        public final Button confirmButton;

        public CheckoutNewHolder(View view, Activity activity) {
            title = (TextView) activity.findViewById(R.id.toolbar_title);
            content = (TextView) view.findViewById(R.id.content);
            confirmButton = (Button) view.findViewById(R.id.button_confirm);
        }
    }
}
