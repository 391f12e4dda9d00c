/*
 * Covers the screens that follow an order. One test books a service through csact with a date, a
 * time and a note. The other checks chcact, which either says the order waits for the seller or,
 * when the seller confirms orders itself, shows how to pay and links to the order detail and
 * payment-confirmation screens. Each order is checked against the server's full record, found by
 * the id that the placed screen receives as an extra.
 */
package com.jalmenix.gkkdmedan.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.design.widget.TextInputLayout;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.crt.chcact;
import com.jalmenix.gkkdmedan.act.crt.csact;
import com.jalmenix.gkkdmedan.act.crt.ctact;
import com.jalmenix.gkkdmedan.act.ord.ordconpayac;
import com.jalmenix.gkkdmedan.act.ord.orddetpayact;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J33 booking a service, and J34 the screen after an order: waiting for the seller, or how to pay. */
public class OrderPlacedTest extends CartTestBase {

    @Test
    public void bookingAServiceWithDateTimeAndNoteOpensTheBookingSentScreen() throws Exception {
        newBuyer(false);
        // Buy on a service item opens the booking form csact instead of the checkout form.
        csact form = next(buy("item-pijat-refleksi"), csact.class);
        form.findViewById(R.id.button_checkout).performClick();
        // Booking with no date sets the date error and starts nothing.
        assertEquals("Date is required", ((TextInputLayout) form.findViewById(R.id.date_layout)).getError().toString());

        form.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month 0 is shown as 01.
        date.updateDate(2030, 0, 15);
        answer(date);
        form.findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set in 24-hour form and appears as 14:30.
        time.updateTime(14, 30);
        answer(time);
        assertEquals("2030-01-15 14:30", text(form, R.id.date) + " " + text(form, R.id.time));
        type(form, R.id.note, "Sore saja");
        form.findViewById(R.id.button_checkout).performClick();
        chcact placed = next(form, chcact.class);
        assertTrue(form.isFinishing());
        JSONObject order = order(placed.getIntent().getStringExtra(AppUtils.extraSelectedOrderId));
        // The server keeps hour and minute as separate integers, and status 0 means the seller has
        // not yet confirmed.
        assertEquals("2030-01-15 14:30 Sore saja 1 0", order.getString("book_date") + " " + order.getInt("hour") + ":"
                + order.getInt("minute") + " " + order.getString("note") + " " + order.getInt("category") + " " + order.getInt("order_status"));
        waitFor("the booking sent screen", () -> placed.findViewById(R.id.content) != null);
        assertEquals("Your booking has been sent. Please wait for the seller to confirm it.", text(placed, R.id.content));

        // turned once the order shows: the screen fetches it anew
        ActivityController<chcact> turned = Robolectric.buildActivity(chcact.class, placed.getIntent()).setup();
        waitFor("the screen", () -> turned.get().findViewById(R.id.content) != null);
        // recreate rebuilds the screen as a configuration change would. The same text must appear
        // again after the screen fetches the order anew.
        turned.recreate();
        waitFor("the screen after turning", () -> turned.get().findViewById(R.id.content) != null);
        assertEquals("Your booking has been sent. Please wait for the seller to confirm it.", text(turned.get(), R.id.content));
    }

    @Test
    public void anOrderAShopConfirmsItselfShowsHowToPayWithLinksOnward() throws Exception {
        post("standin/set_auto_order", "view_uid", "toko-laci", "flag", "1");
        newBuyer(true, "item-tas-ulos");
        ctact form = openCheckout("toko-laci", 3930, "Medan Petisah");
        pick(form, R.id.cart_expedition_button, 0);
        pick(form, R.id.cart_expedition_type_button, 1);
        form.findViewById(R.id.button_checkout).performClick();
        chcact screen = next(form, chcact.class);
        String id = screen.getIntent().getStringExtra(AppUtils.extraSelectedOrderId);
        JSONObject order = order(id);
        assertEquals(1, order.getInt("order_status"));

        // The payment views exist only once the screen has loaded the order, so they are awaited.
        waitFor("how to pay", () -> screen.findViewById(R.id.total_payment) != null);
        // The %,d format groups thousands the same way the screen does, for example "Rp 133,000".
        assertEquals(String.format("Rp %,d", order.getInt("total_price")), text(screen, R.id.total_payment));
        assertEquals("Please transfer the exact total, including the unique code " + order.getInt("confirmation_code") + ".",
                text(screen, R.id.information));
        assertEquals("BCA account " + order.getString("bca_account_number") + " in the name of "
                + order.getString("bca_account_name"), text(screen, R.id.payment_method_bca_account));
        // reject_date is placed into the warning exactly as the server stores it.
        assertEquals("Pay within 2 days (before " + order.getString("reject_date") + ") or the order will be cancelled.",
                text(screen, R.id.warning));

        screen.findViewById(R.id.view_detail).performClick();
        assertEquals(id, next(screen, orddetpayact.class).getIntent().getStringExtra(AppUtils.extraSelectedOrderId));
        screen.findViewById(R.id.button_confirm).performClick();
        // Confirming payment finishes this screen. Both buttons pass the same order id onward.
        assertTrue(screen.isFinishing());
        assertEquals(id, next(screen, ordconpayac.class).getIntent().getStringExtra(AppUtils.extraSelectedOrderId));
    }
}
