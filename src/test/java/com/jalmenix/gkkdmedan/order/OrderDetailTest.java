/*
 * Checks that the ordetact screen shows an order in each status, with the right buttons and any
 * reject note. It also checks the ordtrack list of shipment entries and that receiving an order
 * redraws the screen. Each test first builds the server state through the OrderTestBase helpers:
 * newBuyer, sentOrder, order, and seller or receive calls. It then opens the screen and compares
 * it with stored(id). The detail helper waits until order_no is filled. The buttons helper turns
 * the shown action buttons into one space-separated string, so a single assertion covers all five
 * buttons.
 */
package com.jalmenix.gkkdmedan.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.ord.ordetact;
import com.jalmenix.gkkdmedan.act.ord.ordtrack;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J40–J42: an order's detail in every status, tracking its shipment and marking it received. */
public class OrderDetailTest extends OrderTestBase {
    /** a fresh buyer's order of tea, sent */
    private String sentOrder() {
        // Each call makes a new buyer, so orders from other tests never show up.
        newBuyer();
        return sentOrder("item-teh-melati");
    }

    private static ordetact detail(String id) {
        ordetact screen = open(ordetact.class, id);
        // order_no stays empty until the order's reply has been shown.
        waitFor("the order's detail", () -> !text(screen, R.id.order_no).isEmpty());
        return screen;
    }

    /** the order buttons shown, by their ids without "button_" */
    private static String buttons(ordetact screen) {
        String shown = "";
        // The fixed order of these ids gives buttons() a fixed word order.
        for (int id : new int[] {R.id.button_confirm_payment, R.id.button_receive, R.id.button_track,
                R.id.button_complain, R.id.button_give_review}) {
            // isShown also requires every ancestor to be visible. substring(7) drops the seven
            // letters of "button_", so "button_confirm_payment" becomes "confirm_payment".
            if (screen.findViewById(id).isShown()) shown += " " + screen.getResources().getResourceEntryName(id).substring(7);
        }
        // trim drops the leading space. When no button is shown the result is "".
        return shown.trim();
    }

    @Test
    public void detailShowsTheOrderItsLinesAndTheShipment() {
        String id = sentOrder();
        JSONObject o = stored(id);
        ActivityController<ordetact> opening = Robolectric.buildActivity(ordetact.class, new Intent(
                RuntimeEnvironment.getApplication(), ordetact.class).putExtra(AppUtils.extraSelectedOrderId, id));
        // The screen is created but not made visible, so the seller name can be tapped before the
        // order has loaded.
        ordetact screen = opening.create().start().postCreate(null).resume().get();
        // the seller's name does nothing until the order has come
        screen.findViewById(R.id.supplier_name).performClick();
        // A null here means the early tap started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // visible attaches the window, after which the test waits for the order to fill in.
        opening.visible();
        waitFor("the order's detail", () -> !text(screen, R.id.order_no).isEmpty());

        assertEquals("Order Shipped Order shipped The seller has shipped this order.",
                text(screen, R.id.toolbar_title, R.id.order_status_header, R.id.order_status_detail));
        assertEquals(o.optString("order_no"), text(screen, R.id.order_no));
        // The total shows as the currency text and the number joined by a space: 65000 becomes "Rp
        // 65,000". The grouping mark follows the default locale of String.format.
        assertEquals(String.format("Rp %,d", o.optInt("total_price")), text(screen, R.id.total_price_currency, R.id.total_price));
        ListView lines = screen.findViewById(R.id.list_lines);
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Teh Melati 100 g Rp 25,000 Qty: 1", text(line, R.id.title, R.id.price, R.id.quantity));
        assertEquals("Rina Pembeli Jl. Sei Batang Hari 7 Medan Kota jne REG MDN1234567", text(screen, R.id.name_text,
                R.id.address_text, R.id.district_text, R.id.expedition_text, R.id.expedition_type_text, R.id.waybill_text));
        // A shipped order offers receive, track and complain, and nothing else.
        assertEquals("receive track complain", buttons(screen));

        // Once the order has loaded, the same tap opens the seller's shop page.
        screen.findViewById(R.id.supplier_name).performClick();
        Intent shop = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("gkkdmedan", shop.getStringExtra(AppUtils.extraSelectedAppViewId));
    }

    @Test
    public void everyStatusShowsItsTextsAndButtons() {
        newBuyer();
        // Each row holds five fields separated by "|": the server calls made, separated by spaces,
        // then the toolbar title, the status header, the shown buttons, and the status as listed
        // under My Orders. An empty first field is an order just placed.
        String[] rows = {
                "|Awaiting Confirmation|Waiting for the seller|complain|Waiting for seller",
                "order_confirm|Awaiting Payment|Order accepted|confirm_payment|Waiting for payment",
                "order_reject|Order Rejected|Order rejected|complain|Rejected",
                "order_confirm order_expire|Order Cancelled|Order cancelled|complain|Cancelled",
                "order_confirm order_cancel|Cancelled by Seller|Order cancelled by the seller|complain|Cancelled by seller",
                "order_confirm payment_accept|Payment Confirmed|Payment confirmed|complain|Payment confirmed",
                "order_confirm payment_accept order_send|Order Shipped|Order shipped|receive track complain|Shipped",
                "order_confirm payment_accept order_send receive|Order Completed|Order received|complain give_review|Completed",
                "order_confirm payment_accept order_send order_not_received|Not Received|Order not received|complain|Not received",
        };
        // The calls that refuse an order carry a reject note. "order_confirm order_expire" matches
        // through "expire", while "order_confirm payment_accept" does not match.
        String refusal = ".*(reject|cancel|expire|not_received).*";
        StringBuilder listed = new StringBuilder();
        for (String row : rows) {
            String[] step = row.split("\\|");
            // Each row gets its own new order, so one row's calls never affect the next.
            String id = order("item-kacang-sihobuk");
            // "".split(" ") gives [""], which would send an empty call, so an empty first field
            // maps to no calls at all.
            for (String call : step[0].isEmpty() ? new String[0] : step[0].split(" ")) {
                // receive is the buyer's own call. Every other call goes to the seller with
                // waybill MDN1 and a note only for refusals.
                if (call.equals("receive")) post("api/v3/order/receive.php", "token", token, "unique_id", id);
                else seller(call, id, "waybill", "MDN1", "reject_note", call.matches(refusal) ? "Stok habis" : "");
            }
            ordetact screen = detail(id);
            View note = screen.findViewById(R.id.reject_note);
            // The row is rebuilt from what the screen shows and compared with the original row.
            // Only the title, header and buttons can differ, and a failure prints the whole row.
            assertEquals(row, String.join("|", step[0], text(screen, R.id.toolbar_title),
                    text(screen, R.id.order_status_header), buttons(screen), step[4]));
            // The reject note must show "Stok habis" for refusal rows and be hidden for all other
            // rows.
            assertEquals(row, step[0].matches(refusal) ? "Stok habis" : "", note.isShown() ? text(screen, R.id.reject_note) : "");
            // Inserting at 0 reverses the order: after rows A, B and C the string is "C|B|A|",
            // matching a list with the newest order first.
            listed.insert(0, step[4] + "|");
        }
        ListView list = myOrders(rows.length);
        StringBuilder shown = new StringBuilder();
        for (int n = 0; n < rows.length; n++) {
            // The rows are read from the top, one status per row, into the same "|" format.
            shown.append(text(list.getAdapter().getView(n, null, list), R.id.status)).append("|");
        }
        assertEquals(listed.toString(), shown.toString());
    }

    @Test
    public void trackingListsTheCourierEntriesNewestFirst() {
        String id = sentOrder();
        // The entries are added oldest first, so the check below can tell whether the list
        // reverses them.
        seller("track_add", id, "description", "Picked up in Medan", "date", "2024-06-01", "time", "09:00");
        seller("track_add", id, "description", "Delivered", "date", "2024-06-02", "time", "14:30");
        ordetact detail = detail(id);
        detail.findViewById(R.id.button_track).performClick();
        Intent track = shadowOf(detail).getNextStartedActivity();
        assertEquals(ordtrack.class.getName(), track.getComponent().getClassName());

        // the user leaves the screen before the entries come, and comes back
        ordtrack screen = Robolectric.buildActivity(ordtrack.class, track).create().start().postCreate(null).resume()
                .pause().stop().restart().start().resume().visible().get();
        ListView list = screen.findViewById(R.id.track_list);
        // The list has no adapter until the entries arrive.
        waitFor("the tracking entries", () -> list.getAdapter() != null);
        assertEquals("jne REG MDN1234567", text(screen, R.id.expedition_text, R.id.expedition_type_text, R.id.waybill_text));
        // Position 0 holds the later entry, so the newest entry comes first.
        assertEquals("Delivered 2024-06-02 14:30",
                text(list.getAdapter().getView(0, null, list), R.id.description, R.id.date, R.id.time));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void receivingRedrawsTheOrderAsCompletedAndWaitsForAConnection() {
        String id = sentOrder();
        ordetact screen = detail(id);
        // The current network info is kept so it can be put back after the offline tap.
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        View receive = screen.findViewById(R.id.button_receive);
        receive.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The button stays enabled after the failed tap, so the user can try again.
        assertTrue(receive.isEnabled());

        shadowOf(network).setActiveNetworkInfo(online);
        receive.performClick();
        // The button is disabled as soon as the request goes out, before any reply.
        assertFalse(receive.isEnabled());
        waitFor("the completed order", () -> text(screen, R.id.toolbar_title).equals("Order Completed"));
        // The same screen instance redraws with the completed status and its buttons.
        assertEquals("Order received complain give_review", text(screen, R.id.order_status_header) + " " + buttons(screen));
        // The record stored on the server must also read order_status 4 after the receive.
        assertEquals(4, stored(id).optInt("order_status"));
    }
}
