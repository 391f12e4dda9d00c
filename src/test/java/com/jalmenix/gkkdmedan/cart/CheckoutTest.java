/*
 * Runs the checkout form against the shop server. It covers totals and freight as quantities and
 * the address change, the courier and service pickers, the order in which checkout refuses, and
 * placing the order. openCheckout builds the form with the extras the cart would pass, for a
 * seller in Medan. A courier must be picked before a service, and freight appears once both are
 * picked. Amounts on screen carry thousands separators, while the server's order record holds
 * plain integers.
 */
package com.jalmenix.gkkdmedan.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.crt.chcact;
import com.jalmenix.gkkdmedan.act.crt.ctact;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J29–J31: the checkout form, its courier and service pickers, and placing the order. */
public class CheckoutTest extends CartTestBase {

    private static void checkout(ctact form) {
        // Results show up either as a toast or as a started activity, and each test reads
        // whichever applies.
        form.findViewById(R.id.button_checkout).performClick();
    }

    @Test
    public void placingTheOrderChargesWhatTheFormShowsAndOpensTheOrderPlacedScreen() throws Exception {
        String token = newBuyer(true, "item-sirup-markisa", "item-teh-melati");
        ctact form = openCheckout("gkkdmedan", 3920, "Medan Baru");
        assertEquals("Rina Siregar", text(form, R.id.name_text));
        assertEquals("Medan Kota", text(form, R.id.district_text));
        // The item subtotal before any freight: 70,000.
        assertEquals("70,000", text(form, R.id.total_item));

        pick(form, R.id.cart_expedition_button, 0);
        // Service row 1 is the one priced at 9,000 a kg. Total price is subtotal plus freight:
        // 70,000 + 9,000 = 79,000.
        pick(form, R.id.cart_expedition_type_button, 1);
        // 900 g + 100 g = 1 kg within Medan at JNE REG's 9,000 a kg
        assertEquals("9,000 79,000", text(form, R.id.freight_charge) + " " + text(form, R.id.total_price));

        // a second syrup: 45,000 more, 1900 g = 2 kg, so the freight is quoted again
        ListView items = form.findViewById(R.id.list_cart);
        // Row 0 is the syrup, and plus raises it to 2. The freight is then quoted again through
        // the server, so the new value is awaited, not read at once.
        row(items, 0).findViewById(R.id.plus).performClick();
        waitFor("the new freight", () -> text(form, R.id.freight_charge).equals("18,000"));
        // 70,000 + 45,000 = 115,000 for the items, and 115,000 + 18,000 = 133,000 in total.
        assertEquals("115,000 133,000", text(form, R.id.total_item) + " " + text(form, R.id.total_price));

        type(form, R.id.note, "Tolong dibungkus rapi");
        checkout(form);
        chcact placed = next(form, chcact.class);
        assertTrue(form.isFinishing());
        // The order id reaches the placed screen as an extra, and order looks it up in the
        // server's full list.
        JSONObject order = order(placed.getIntent().getStringExtra(AppUtils.extraSelectedOrderId));
        assertEquals("115000 18000", order.getInt("total_item") + " " + order.getInt("freight_charge"));
        // The server adds the order's confirmation code on top of the total shown, so total_price
        // is 133,000 plus that code.
        assertEquals(133000 + order.getInt("confirmation_code"), order.getInt("total_price"));
        // The courier is stored in lower case and the service as its short code. The status is 0
        // because this seller does not confirm orders itself.
        assertEquals("jne REG Tolong dibungkus rapi 0", order.getString("expedition") + " "
                + order.getString("service") + " " + order.getString("note") + " " + order.getInt("order_status"));
        assertEquals(2, order.getJSONArray("lines").getJSONObject(0).getInt("quantity"));
        // Placing the order empties the buyer's cart on the server.
        assertEquals(0, cart(token).getJSONArray("cart_headers").length());

        waitFor("the order placed screen", () -> placed.findViewById(R.id.content) != null);
        assertEquals("Your order has been sent. Please wait for the seller to confirm it.", text(placed, R.id.content));
    }

    @Test
    public void servicesShowTheServersPriceAndDeliveryTimeAndAnotherCourierClearsTheService() throws Exception {
        newBuyer(true, "item-kopi-gayo");
        ctact form = openCheckout("gkkdmedan", 3920, "Medan Baru");

        assertEquals("jne", pick(form, R.id.cart_expedition_button, 0));
        // Row 2's text joins the service, its delivery days and the server's price. The form field
        // shows only the short code, and 65,000 + 16,000 = 81,000.
        assertEquals("JNE YES (1 days) - Rp 16,000", pick(form, R.id.cart_expedition_type_button, 2));
        assertEquals("YES", text(form, R.id.expedition_type));
        assertEquals("81,000", text(form, R.id.total_price));

        // Picking another courier clears the service already chosen, so checkout then asks for a
        // service.
        assertEquals("pos", pick(form, R.id.cart_expedition_button, 1));
        assertEquals("pos", text(form, R.id.exp));
        checkout(form);
        assertEquals("Please choose a delivery service", toast());
    }

    @Test
    public void checkoutAsksForItemsThenAddressThenCourier() throws Exception {
        newBuyer(false, "item-kopi-gayo");
        ctact form = openCheckout("gkkdmedan", 3920, "Medan Baru");

        form.findViewById(R.id.cart_expedition_button).performClick();
        assertEquals("Please set your shipping address first", toast());
        checkout(form);
        assertEquals("Please set your shipping address first", toast());
        ListView items = form.findViewById(R.id.list_cart);
        // With the only item lowered to 0, checkout reports the empty cart instead of the missing
        // address, so the item check comes first.
        row(items, 0).findViewById(R.id.minus).performClick();
        checkout(form);
        assertEquals("Your cart has no items", toast());

        // A second buyer with an address becomes the logged-in user. Its form then refuses both
        // the service picker and checkout until a courier is picked.
        newBuyer(true, "item-kopi-gayo");
        ctact second = openCheckout("gkkdmedan", 3920, "Medan Baru");
        second.findViewById(R.id.cart_expedition_type_button).performClick();
        assertEquals("Please choose a courier first", toast());
        checkout(second);
        assertEquals("Please choose a courier first", toast());
        assertNull(shadowOf(second).peekNextStartedActivity());

        // offline at start the cart never loads: a saved address, the pickers and checkout say so
        NetworkInfo net = network(null);
        // The second form's intent is reused, so this form is for the same seller. The network is
        // off only during setup, so the cart load fails.
        ctact offline = Robolectric.buildActivity(ctact.class, second.getIntent()).setup().get();
        network(net);
        offline.findViewById(R.id.update_address).performClick();
        // A RESULT_OK from the address form plus 800 ms for any late reply still leaves this form
        // asking for an address, a courier and items.
        shadowOf(offline).receiveResult(shadowOf(offline).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        long end = System.currentTimeMillis() + 800;
        waitFor("a late reply", () -> System.currentTimeMillis() > end);
        offline.findViewById(R.id.cart_expedition_button).performClick();
        assertEquals("Please set your shipping address first", toast());
        offline.findViewById(R.id.cart_expedition_type_button).performClick();
        assertEquals("Please choose a courier first", toast());
        checkout(offline);
        assertEquals("Your cart has no items", toast());
    }

    @Test
    public void theTotalTakesNewQuantitiesOfflineAndANewAddressIsQuotedAgain() throws Exception {
        String token = newBuyer(true, "item-kopi-gayo");
        ctact form = openCheckout("gkkdmedan", 3920, "Medan Baru");
        pick(form, R.id.cart_expedition_button, 0);
        pick(form, R.id.cart_expedition_type_button, 1);
        // One coffee at 1 kg: 65,000 + 9,000 = 74,000.
        assertEquals("9,000 74,000", text(form, R.id.freight_charge) + " " + text(form, R.id.total_price));

        // no network to quote again: the total has the new items with the freight shown
        NetworkInfo net = network(null);
        // Offline, plus still raises the quantity to 2: 2 × 65,000 = 130,000, plus the 9,000
        // already shown gives 139,000.
        row(form.findViewById(R.id.list_cart), 0).findViewById(R.id.plus).performClick();
        assertEquals("130,000 9,000 139,000", text(form, R.id.total_item) + " " + text(form, R.id.freight_charge)
                + " " + text(form, R.id.total_price));
        network(net);

        // an address in Jakarta Pusat: JNE REG's 27,000 a kg to another province
        form.findViewById(R.id.update_address).performClick();
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        // The address is changed on the server directly. Only the RESULT_OK reply below makes the
        // checkout reload it and quote the freight again.
        post("api/v3/myuser/update_address.php", "token", token, "full_name", "Rina Siregar", "address", "Jl. Medan Merdeka 9",
                "phone_number", "081211112222", "province", "6", "city", "152", "district", "2094");
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, null);
        waitFor("the new freight", () -> text(form, R.id.freight_charge).equals("27,000"));
        // The new quote keeps the quantity set offline: 130,000 + 27,000 = 157,000.
        assertEquals("Gambir 157,000", text(form, R.id.district_text) + " " + text(form, R.id.total_price));
    }
}
