package com.jalmenix.gkkdmedan.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.crt.ctact;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Fresh buyers (carts are per user) and the screen steps the cart and checkout tests share. */
abstract class CartTestBase extends ShopServerTest {
    /**
     * Registers a new user, logs the app in as them and puts one of each item in their cart; with a
     * shipping address in Medan Kota when asked.
     */
    static String newBuyer(boolean withAddress, String... cart) throws JSONException {
        // Each call registers a fresh user. Carts are per user, so earlier tests leave nothing
        // behind.
        register("Rina");
        String token = token();
        if (withAddress) {
            // The address is saved straight to the server, so the app finds it there rather than
            // entering it through the form.
            post("api/v3/myuser/update_address.php", "token", token, "full_name", "Rina Siregar",
                    "address", "Jl. Sisingamangaraja 5", "phone_number", "081211112222",
                    "province", "34", "city", "278", "district", "3925");
        }
        // One add per item, so each item starts at quantity 1. With no items the cart stays empty.
        for (String item : cart) post("api/v3/item/add_cart.php", "token", token, "view_uid", item);
        return token;
    }

    /** Waits for the activity the given one starts next, checks its class and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peek waits without consuming. The get below then takes the intent, so a second next()
        // looks for a later one.
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A different activity fails the test here rather than being built as the wrong type.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        // setup() runs create, start and resume on the built activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens an item's screen and taps its Buy button. */
    static ItmVActivity buy(String item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItmVActivity.class)
                .putExtra(AppUtils.extraSelectedListViewId, item);
        ItmVActivity screen = Robolectric.buildActivity(ItmVActivity.class, intent).setup().get();
        waitFor("the item", () -> screen.findViewById(R.id.button_buy) != null);
        screen.findViewById(R.id.button_buy).performClick();
        return screen;
    }

    /** Presses a dialog's OK button. */
    static void answer(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's handler posted to the main looper before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The checkout form (ctact) for a seller of Medan, opened with the extras the cart passes. */
    static ctact openCheckout(String seller, int district, String districtName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ctact.class)
                .putExtra(AppUtils.extraSelectedAppViewId, seller)
                .putExtra(AppUtils.extraSelectedListOriginProvince, 34)
                .putExtra(AppUtils.extraSelectedListOriginCity, 278)
                .putExtra(AppUtils.extraSelectedListOriginDistrict, district)
                .putExtra(AppUtils.extraSelectedListOriginNameDistrict, districtName);
        ctact form = Robolectric.buildActivity(ctact.class, intent).setup().get();
        // The adapter is set only once the cart reply is handled. Rows may still be missing until
        // row() is used.
        waitFor("the cart's items", () -> ((ListView) form.findViewById(R.id.list_cart)).getAdapter() != null);
        return form;
    }

    /** The row view a list shows at position, once it is there. */
    static View row(ListView list, int position) {
        waitFor("row " + position, () -> {
            // Without a display, ListView creates no child views until it is measured and laid
            // out. The 1080 × 4000 px size gives room for several rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // Layout is repeated on every poll, so rows added by a late adapter change show up.
            return list.getChildCount() > position;
        });
        // Child index equals adapter position only while the list is unscrolled, which it is here.
        return list.getChildAt(position);
    }

    /**
     * Opens a picker (courier, service, province, city, district) from a form, taps a row, confirms
     * with the check item, lets the time of a next tap pass (late replies arrive) and returns the row's text.
     */
    static String pick(Activity form, int button, int position) {
        form.findViewById(button).performClick();
        waitFor("the choices", () -> form.findViewById(R.id.list) != null
                && ((ListView) form.findViewById(R.id.list)).getAdapter() != null);
        ListView list = form.findViewById(R.id.list);
        View row = row(list, position);
        // The position doubles as the row id.
        list.performItemClick(row, position, position);
        shadowOf(form).clickMenuItem(R.id.check);
        // Waits 800 ms so replies triggered by the pick land before the caller asserts.
        long end = System.currentTimeMillis() + 800;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
        // The picker rows must be TextViews, or this cast fails.
        return ((TextView) row).getText().toString();
    }

    /** Sets the device's network (null: none) and returns the one it had. */
    static NetworkInfo network(NetworkInfo to) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network is returned so the caller can restore it.
        NetworkInfo had = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(to);
        return had;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of a view in an activity or in a row. */
    static String text(Object in, int id) {
        // in must be an Activity or a View. Anything else throws ClassCastException.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static void type(Activity form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
    }

    /** The server's record of an order, in full. */
    static JSONObject order(String uniqueId) throws JSONException {
        JSONArray orders = post("standin/order_list").getJSONArray("order");
        for (int n = 0; n < orders.length(); n++) {
            // Matches on unique_id. If no order has it, the test fails with an AssertionError.
            if (orders.getJSONObject(n).getString("unique_id").equals(uniqueId)) return orders.getJSONObject(n);
        }
        throw new AssertionError("no order " + uniqueId);
    }

    /** The user's cart as the server keeps it. */
    static JSONObject cart(String token) {
        // The cart is read for the gkkdmedan app uid only.
        return post("api/v3/cart/header.php", "token", token, "appuid", "gkkdmedan");
    }
}
