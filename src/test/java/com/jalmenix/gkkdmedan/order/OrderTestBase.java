package com.jalmenix.gkkdmedan.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.wdg.tl.actl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.stream.Stream;

/** Orders of a fresh buyer, placed and moved through the server's API and its seller calls. */
public abstract class OrderTestBase extends ShopServerTest {
    /**
     * Session token of the buyer made by newBuyer(); it must be set before any order call.
     */
    protected String token;

    /** registers and logs in a fresh buyer who lives in Medan Kota */
    protected void newBuyer() {
        register("Rina Pembeli");
        token = token();
        // The freight the payment tests expect (9,000 within Medan) rests on this address.
        post("api/v3/myuser/update_address.php", "token", token, "full_name", "Rina Pembeli",
                "address", "Jl. Sei Batang Hari 7", "phone_number", "081299990000",
                "province", "34", "city", "278", "district", "3925");
    }

    /** orders one of the item, sent with JNE REG; the order's unique_id */
    protected String order(String item) {
        post("api/v3/item/add_cart.php", "token", token, "view_uid", item);
        // One unit of the item, in the JSON array form that checkout takes.
        return post("api/v3/order/checkout.php", "token", token, "courier", "jne", "expedition_type", "REG",
                "cart", "[{\"view_uid\":\"" + item + "\",\"qty\":1}]").optJSONObject("order").optString("unique_id");
    }

    /** orders one of the item; the seller accepts it and its payment and sends it with waybill MDN1234567 */
    protected String sentOrder(String item) {
        String id = order(item);
        // The seller steps go in this order because each needs the state the one before leaves.
        seller("order_confirm", id);
        seller("payment_accept", id);
        seller("order_send", id, "waybill", "MDN1234567");
        return id;
    }

    /** a seller call under standin/ on the order; fails when the server refuses it */
    protected static void seller(String call, String id, String... more) {
        // unique_id comes first and more follows as name/value pairs, so more needs an even
        // length.
        JSONObject reply = post("standin/" + call, Stream.concat(Stream.of("unique_id", id), Stream.of(more))
                .toArray(String[]::new));
        // Only a true error flag fails; a reply without one passes.
        if (reply.optBoolean("error")) throw new AssertionError(call + ": " + reply.optString("error_msg"));
    }

    /** the order as the server keeps it */
    protected static JSONObject stored(String id) {
        // Read afresh on every call; a returned object does not follow later changes on the
        // server.
        JSONArray all = post("standin/order_list").optJSONArray("order");
        for (int n = 0; n < all.length(); n++) {
            if (all.optJSONObject(n).optString("unique_id").equals(id)) return all.optJSONObject(n);
        }
        throw new AssertionError("no order " + id);
    }

    /** an order screen started with the order id, as its callers start it */
    protected static <T extends Activity> T open(Class<T> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(AppUtils.extraSelectedOrderId, id);
        // setup() drives the screen through create, start and resume, so it starts loading as it
        // does when the app opens it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** the Shopping tab of the account page, opened from the launcher's menu, once it lists count orders */
    protected static ListView myOrders(int count) {
        AppViewActivity home = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.app_view_account);
        // The tabs appear only after the account page loads; the Shopping tab is then picked by
        // its enum ordinal, so AccountTab's order must match the tabs'.
        waitFor("the account tabs", () -> home.findViewById(R.id.account_tab) != null);
        ((actl) home.findViewById(R.id.account_tab)).getTabAt(AppUtils.AccountTab.SHOPPING.ordinal()).select();
        ListView list = home.findViewById(R.id.order_list);
        waitFor("my orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** the texts of the views, joined with spaces */
    protected static String text(View root, int... ids) {
        StringBuilder texts = new StringBuilder();
        // Every id must name a TextView; texts join with single spaces and no leading one.
        for (int id : ids) texts.append(texts.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
        return texts.toString();
    }

    protected static String text(Activity screen, int... ids) {
        return text(screen.getWindow().getDecorView(), ids);
    }
}
