/*
 * Covers Buy and Like on the item screen, the cart grouped by seller as opened from the launcher's
 * menu, deleting a cart row, and going from the cart to checkout. Each test starts from a fresh
 * buyer made by newBuyer. It then checks both what the screens show and the cart the server keeps,
 * which serverItems reads back per seller. Rows are reached by position: list_cart has one row per
 * seller, and each seller row holds its own list_item ListView.
 */
package com.jalmenix.gkkdmedan.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.crt.chact;
import com.jalmenix.gkkdmedan.act.crt.ctact;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J25–J28: Buy, the cart by seller from the launcher's menu, deleting a row, going on to checkout. */
public class CartTest extends CartTestBase {

    /** The cart, opened from the launcher's cart menu entry, with its sellers shown. */
    private static chact openCart() {
        AppViewActivity launcher = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        // navigation_layout appears only after the home shop has loaded, and the cart menu item is
        // clicked only after that.
        waitFor("the home shop", () -> launcher.findViewById(R.id.navigation_layout) != null);
        shadowOf(launcher).clickMenuItem(R.id.app_view_cart);
        // next fails unless the activity the launcher starts is chact, and it builds that activity
        // from the started intent.
        chact cart = next(launcher, chact.class);
        waitFor("the sellers", () -> cart.findViewById(R.id.list_cart) != null);
        return cart;
    }

    /** The item list of the seller at that position. */
    private static ListView items(chact cart, int seller) {
        // row measures and lays out the seller list first, so the nested item list is found inside
        // a seller row that has actually been created.
        return row(cart.findViewById(R.id.list_cart), seller).findViewById(R.id.list_item);
    }

    /** The seller and origin district the checkout form was opened with. */
    private static String origin(ctact form) {
        Intent i = form.getIntent();
        // The seller id, origin district id (0 if the extra is missing) and district name are
        // joined into one string, so a single assertEquals checks all three.
        return i.getStringExtra(AppUtils.extraSelectedAppViewId) + " " + i.getIntExtra(AppUtils.extraSelectedListOriginDistrict, 0)
                + " " + i.getStringExtra(AppUtils.extraSelectedListOriginNameDistrict);
    }

    private static JSONArray serverItems(String token, int seller) {
        // The opt calls return null instead of throwing, so a seller position the server lacks
        // ends in a NullPointerException at the next call, not a JSONException.
        return cart(token).optJSONArray("cart_headers").optJSONObject(seller).optJSONArray("items");
    }

    @Test
    public void buyPutsTheProductInTheCartAndOpensTheCheckoutForItsSeller() throws Exception {
        String token = newBuyer(true);
        // Buy skips the cart screen and opens the checkout form for the product's own seller, with
        // that seller's origin district in the extras.
        ctact form = next(buy("item-kopi-gayo"), ctact.class);
        assertEquals("gkkdmedan 3920 Medan Baru", origin(form));
        waitFor("the item", () -> ((ListView) form.findViewById(R.id.list_cart)).getCount() == 1);
        assertEquals("Kopi Arabika Gayo 250 g", text(row(form.findViewById(R.id.list_cart), 0), R.id.title));
        // The first row of the first seller on the server holds the product's id with a quantity
        // of 1.
        assertEquals("item-kopi-gayo 1", serverItems(token, 0).getJSONObject(0).getString("list_view_uid") + " "
                + serverItems(token, 0).getJSONObject(0).getInt("qty"));
    }

    @Test
    public void buyThenLikeLeftBeforeTheirRepliesOpensNoCheckout() throws Exception {
        String token = newBuyer(false);
        // The item screen is built by hand rather than through buy(), so that its controller can
        // be destroyed later in this test.
        ActivityController<ItmVActivity> screen = Robolectric.buildActivity(ItmVActivity.class, new Intent()
                .putExtra(AppUtils.extraSelectedListViewId, "item-kopi-gayo")).setup();
        waitFor("the item", () -> screen.get().findViewById(R.id.button_buy) != null);
        screen.get().findViewById(R.id.button_buy).performClick();
        // Like follows Buy at once, before the Buy reply is handled. The poll below allows up to
        // 400 × 25 ms, which is 10 s, for the server to hold the cart.
        screen.get().findViewById(R.id.like_fab).performClick();
        // The cart reaches the server while its reply waits for the main looper, which nothing idles.
        for (int n = 0; n < 400 && cart(token).optJSONArray("cart_headers").length() == 0; n++) Thread.sleep(25);
        assertEquals(1, cart(token).optJSONArray("cart_headers").length());
        // The screen is destroyed while its replies still sit in the main looper's queue. The idle
        // loop then delivers them, and the destroyed screen must start no activity.
        screen.pause().stop().destroy();
        for (int n = 0; n < 20; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void cartShowsEachSellerWithItsItemsAndKeepsQuantitiesWithinBounds() throws Exception {
        String token = newBuyer(true, "item-bika-ambon", "item-teh-melati", "item-tas-ulos");
        chact cart = openCart();
        ListView sellers = cart.findViewById(R.id.list_cart);

        // Three items from two sellers: the bika ambon and the tea share seller 0, and the bag
        // belongs to seller 1.
        assertEquals(2, sellers.getCount());
        assertEquals("GKKD Medan Store Medan", text(row(sellers, 0), R.id.supplier_name) + " " + text(row(sellers, 0), R.id.supplier_city));
        assertEquals("Rumah Ulos", text(row(sellers, 1), R.id.supplier_name));
        assertEquals("Tas Ulos", text(row(items(cart, 1), 0), R.id.title));
        View bika = row(items(cart, 0), 0), teh = row(items(cart, 0), 1);
        assertEquals("Bika Ambon Zulaikha Teh Melati 100 g", text(bika, R.id.title) + " " + text(teh, R.id.title));

        // plus stops at the stock left (max_qty); minus stops at 0
        int stock = serverItems(token, 0).getJSONObject(0).getInt("max_qty");
        // The bika starts at 1, and stock + 1 clicks would reach stock + 2 with no cap. Showing
        // exactly stock proves the cap, which is read from the server's max_qty rather than fixed
        // in the test.
        for (int n = 0; n <= stock; n++) bika.findViewById(R.id.plus).performClick();
        // The tea starts at 1, and two minus clicks would reach −1 with no floor, so a shown 0
        // proves the lower bound.
        for (int n = 0; n < 2; n++) teh.findViewById(R.id.minus).performClick();
        assertEquals(stock + " 0", text(bika, R.id.quantity) + " " + text(teh, R.id.quantity));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheRowHereAndOnTheServer() throws Exception {
        String token = newBuyer(true, "item-kopi-gayo", "item-teh-melati");
        ListView items = items(openCart(), 0);

        row(items, 0).findViewById(R.id.delete).performClick();
        // Delete first opens a dialog. The row is removed only after answer presses its positive
        // button and idles the main looper.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove this item from your cart?", shadowOf(dialog).getMessage().toString());
        answer(dialog);

        // The list drops the row right away, while the server's cart is polled because its update
        // arrives later.
        assertEquals(1, items.getCount());
        assertEquals("Teh Melati 100 g", text(row(items, 0), R.id.title));
        waitFor("the server's cart", () -> serverItems(token, 0).length() == 1);
        assertEquals("item-teh-melati", serverItems(token, 0).getJSONObject(0).getString("list_view_uid"));
    }

    @Test
    public void goingOnSendsTheChosenSellersTicksAndOpensItsCheckout() throws Exception {
        String token = newBuyer(true, "item-kopi-gayo", "item-ulos-ragi", "item-tas-ulos");
        chact cart = openCart();
        // The radio button picks seller 1, whose items are the ones ticked and sent below.
        row(cart.findViewById(R.id.list_cart), 1).findViewById(R.id.radio_button).performClick();
        ListView items = items(cart, 1);

        // nothing ticked: refused before any call
        row(items, 0).findViewById(R.id.check_box).performClick();
        // Both rows start ticked: the server later reports 0 for the row clicked once and 1 for
        // the row clicked twice. After these two clicks nothing is ticked, so checkout is refused
        // with a toast and no activity is started.
        row(items, 1).findViewById(R.id.check_box).performClick();
        cart.findViewById(R.id.button_checkout).performClick();
        assertEquals("Please select at least one product", toast());
        assertNull(shadowOf(cart).peekNextStartedActivity());

        row(items, 1).findViewById(R.id.check_box).performClick();
        // The second row is ticked again and raised from 1 to 2, while the first row stays
        // unticked.
        row(items, 1).findViewById(R.id.plus).performClick();
        cart.findViewById(R.id.button_checkout).performClick();
        ctact form = next(cart, ctact.class);
        // The cart finishes itself once the checkout has started.
        assertTrue(cart.isFinishing());
        assertEquals("toko-laci 3930 Medan Petisah", origin(form));
        JSONArray rows = serverItems(token, 1);
        // The server already records ticks of 0 and 1 and the quantity 2 when checkout opens, so
        // the cart sent these before leaving.
        assertEquals("0 1 2", rows.getJSONObject(0).getInt("checked") + " " + rows.getJSONObject(1).getInt("checked")
                + " " + rows.getJSONObject(1).getInt("qty"));
        ListView list = form.findViewById(R.id.list_cart);
        // The checkout lists only the ticked row.
        waitFor("the ticked item", () -> list.getCount() == 1);
        assertEquals("Tas Ulos 2", text(row(list, 0), R.id.title) + " " + text(row(list, 0), R.id.quantity));
    }
}
