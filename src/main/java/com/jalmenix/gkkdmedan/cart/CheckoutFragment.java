/*
 * Shows the payment summary for one order: the total with its currency, a confirmation code, the
 * bank account to pay into and a deadline warning. It also has buttons that open the order's
 * detail screen or its payment confirmation screen. The order id comes from the host activity's
 * intent and is passed to both screens. The order data is read from the host activity's order
 * field when that host is a chcact. CheckoutViews looks up the widgets once per inflated view, and
 * the needsBinding flag fills the texts again whenever the view is recreated.
 */
package com.jalmenix.gkkdmedan.cart;

import android.app.Activity;
import android.content.Intent;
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
import com.jalmenix.gkkdmedan.act.ord.ordconpayac;
import com.jalmenix.gkkdmedan.act.ord.orddetpayact;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Order2;

import java.text.NumberFormat;
import java.util.Locale;

public class CheckoutFragment extends Fragment {
    private static final String TAG = CheckoutFragment.class.getSimpleName();

    private View rootView;
    private CheckoutViews views;
    private SessionManager session;
    /**
     * Cleared while binding and set back to true in onDestroyView, so each recreated view fills
     * its texts from the order again.
     */
    private Boolean needsBinding = true;
    private StringRequest request;
    /**
     * Read from the host activity's intent in onCreateView and forwarded unchanged to both target
     * activities; it is null if the intent carries no such extra.
     */
    String orderId;

    private Order2 order;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_check, container, false);

        views = new CheckoutViews(rootView, getActivity());
        // The holder is stored as the root view's tag so the widget references stay tied to this
        // inflated view.
        rootView.setTag(views);

        orderId = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedOrderId);

        session = new SessionManager(getContext());

        views.toolbarTitle.setText(getString(R.string.cart_checkout_title));

        AppUtils.applyThemeTextColor(getContext(), views.totalLabel);
        AppUtils.applyThemeTextColor(getContext(), views.detailButton);
        AppUtils.applyThemeTextColor(getContext(), views.paymentMethodLabel);

        AppUtils.applyThemeBackground(getContext(), views.confirmButton);

        views.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), orddetpayact.class);
                intent.putExtra(AppUtils.extraSelectedOrderId, orderId);
                startActivity(intent);
            }
        });

        views.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ordconpayac.class);
                intent.putExtra(AppUtils.extraSelectedOrderId, orderId);
                startActivity(intent);
                // Finishing the host after starting confirmation takes this checkout screen off
                // the back stack, so Back from confirmation does not return here.
                getActivity().finish();
            }
        });

        // Order details are bound once per resume
        if (needsBinding) {
            needsBinding = false;

            if (getActivity() instanceof chcact) {
                // When the host is any other activity, order keeps whatever value it already had.
                order = ((chcact) getActivity()).order;
            }

            // The amount gets the default locale's grouping, e.g. currency IDR and totalPrice
            // 150000 in an English locale give "IDR 150,000".
            views.total.setText(String.format(Locale.getDefault(),
                            "%s %s",
                            order.currency,
                            NumberFormat.getNumberInstance(Locale.getDefault()).format(order.totalPrice)
            ));

            // The patterns come from string resources, so the argument order here must match the
            // placeholders in each resource.
            views.information.setText(String.format(Locale.getDefault(),
                            getString(R.string.checkout_information),
                            order.confirmationCode
            ));

            views.bankAccount.setText(String.format(Locale.getDefault(),
                            getString(R.string.checkout_bank_account),
                            order.bcaAccountNumber,
                            order.bcaAccountName
            ));

            views.warning.setText(String.format(Locale.getDefault(),
                            getString(R.string.checkout_warning),
                            order.rejectDay,
                            order.rejectDate
            ));
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cancel the pending request
        if (request != null) {
            request.cancel();
        }
        super.onDestroyView();

        // Reset after the view is torn down so the next onCreateView binds the order texts again.
        needsBinding = true;
    }

    /**
     * Widget references for the checkout layout; the toolbar title is looked up in the activity's
     * layout rather than the fragment's view.
     */
    public static final class CheckoutViews {
        public final TextView toolbarTitle;
        public final TextView totalLabel;
        public final TextView total;
        public final TextView paymentMethodLabel;
        public final TextView information;
        public final TextView warning;
        public final TextView bankAccount;
        public final Button detailButton;
        public final Button confirmButton;

        public CheckoutViews(View view, final Activity activity) {
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);

            totalLabel = (TextView) view.findViewById(R.id.total_payment_label);
            total = (TextView) view.findViewById(R.id.total_payment);
            paymentMethodLabel = (TextView) view.findViewById(R.id.payment_method_label);
            information = (TextView) view.findViewById(R.id.information);
            warning = (TextView) view.findViewById(R.id.warning);
            bankAccount = (TextView) view.findViewById(R.id.payment_method_bca_account);
            detailButton = (Button) view.findViewById(R.id.view_detail);
            confirmButton = (Button) view.findViewById(R.id.button_confirm);
        }
    }
}
