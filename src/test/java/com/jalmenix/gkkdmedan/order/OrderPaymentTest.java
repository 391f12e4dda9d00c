/*
 * Tests the screens of an order the seller has accepted but the buyer has not yet paid: how to
 * pay, the payment breakdown, the confirmation and the accepted payment. Each test builds the
 * order through the server's API and its seller calls, then opens the screen with the order id. It
 * waits for the screen's asynchronous load and compares the texts with the order as the server
 * stores it. Amounts are the 34,000 of goods and freight plus the order's unique confirmation
 * code.
 */
package com.jalmenix.gkkdmedan.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ord.ordacpac;
import com.jalmenix.gkkdmedan.act.ord.ordconpayac;
import com.jalmenix.gkkdmedan.act.ord.ordcpact;
import com.jalmenix.gkkdmedan.act.ord.orddetpayact;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J36–J39: how to pay, the payment breakdown, confirming the transfer and the accepted payment. */
public class OrderPaymentTest extends OrderTestBase {
    /** an order of tea (25,000) sent with JNE REG within Medan (9,000), accepted by the seller */
    private String acceptedOrder() {
        // After the seller's confirmation the server keeps the order at status 1, which the
        // failure and logged-out tests expect to stay unchanged.
        newBuyer();
        String id = order("item-teh-melati");
        seller("order_confirm", id);
        return id;
    }

    @Test
    public void unpaidOrderShowsHowToPayAndLeadsToTheConfirmation() {
        String id = acceptedOrder();
        JSONObject o = stored(id);
        ordcpact screen = open(ordcpact.class, id);
        waitFor("the amount to pay", () -> text(screen, R.id.total_payment).startsWith("Rp "));

        // For example, a confirmation code of 123 gives Rp 34,123: 25,000 for the tea, 9,000
        // freight and the code.
        assertEquals(String.format("Rp %,d", 34000 + o.optInt("confirmation_code")), text(screen, R.id.total_payment));
        assertEquals("Please transfer the exact total, including the unique code " + o.optInt("confirmation_code") + ".",
                text(screen, R.id.information));
        assertEquals("BCA account 8720123456 in the name of GKKD Medan Store", text(screen, R.id.payment_method_bca_account));
        assertEquals("Pay within 2 days (before " + o.optString("reject_date") + ") or the order will be cancelled.",
                text(screen, R.id.warning));
        screen.findViewById(R.id.button_confirm).performClick();
        Intent confirm = shadowOf(screen).getNextStartedActivity();
        assertEquals(ordconpayac.class.getName(), confirm.getComponent().getClassName());
        // Moving on to the confirmation also closes the how-to-pay screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paymentBreakdownAddsUpToTheTotal() {
        String id = acceptedOrder();
        int code = stored(id).optInt("confirmation_code");
        orddetpayact screen = open(orddetpayact.class, id);
        waitFor("the breakdown", () -> !text(screen, R.id.total_price).isEmpty());

        // The eight views are joined with spaces, each amount followed by its currency view, so
        // the text reads amount then Rp for item total, freight, code and total.
        assertEquals(String.format("25,000 Rp 9,000 Rp %,d Rp %,d Rp", code, 34000 + code), text(screen, R.id.total_item,
                R.id.total_item_currency, R.id.freight_charge, R.id.freight_charge_currency, R.id.confirmation_code,
                R.id.confirmation_code_currency, R.id.total_price, R.id.total_price_currency));
    }

    @Test
    public void confirmingThePaymentMovesTheOrderToPaidAndAFailureIsTold() {
        String id = acceptedOrder();
        whileRefused("api/v3/order/confirm_payment.php", () -> {
            open(ordconpayac.class, id);
            waitFor("the failure told", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Your payment could not be confirmed. Please try again.", ShadowToast.getTextOfLatestToast());
        });
        assertEquals(1, stored(id).optInt("order_status"));

        // Only opening the screen is needed: it sends the confirmation itself, and the server
        // moves the order to status 2.
        ordconpayac screen = open(ordconpayac.class, id);
        waitFor("the payment confirmed on the server", () -> stored(id).optInt("order_status") == 2);

        screen.findViewById(R.id.button_finish).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void acceptedPaymentShowsTheOrderAndItsTotal() {
        String id = acceptedOrder();
        post("api/v3/order/confirm_payment.php", "token", token, "unique_id", id);
        JSONObject o = stored(id);
        ordacpac screen = open(ordacpac.class, id);
        waitFor("the order number", () -> text(screen, R.id.order_no).equals(o.optString("order_no")));

        // Here the currency view is read first, so the expected text is Rp followed by the stored
        // total_price.
        assertEquals(String.format("Rp %,d", o.optInt("total_price")), text(screen, R.id.total_price_currency, R.id.total_price));
        screen.findViewById(R.id.button_done).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loggedOutConfirmationSendsNothing() {
        String id = acceptedOrder();
        // Clearing the session's preferences logs the buyer out; the login prompt is shown during
        // setup, so it is checked without waiting.
        new SessionManager(RuntimeEnvironment.getApplication()).editor.clear().commit();
        open(ordconpayac.class, id);

        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored(id).optInt("order_status"));
    }
}
