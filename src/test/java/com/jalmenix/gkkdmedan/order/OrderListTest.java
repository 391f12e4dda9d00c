/*
 * Follows one order of a fresh buyer on the account page's Shopping tab: the row's order number,
 * seller and status, and the screen that a click on its detail text starts. That screen differs by
 * status: ordetact while waiting for the seller, ordcpact while waiting for payment, and ordacpac
 * once payment is confirmed. Each step changes the order on the server first, then returns a
 * result to the home activity and waits until the rebuilt row shows the new status.
 */
package com.jalmenix.gkkdmedan.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ord.ordacpac;
import com.jalmenix.gkkdmedan.act.ord.ordcpact;
import com.jalmenix.gkkdmedan.act.ord.ordetact;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J35: my orders on the account page's Shopping tab; a row opens the screen of its status. */
public class OrderListTest extends OrderTestBase {
    @Test
    public void shoppingTabListsMyOrdersAndReloadsWhenAnOrderScreenReturns() {
        newBuyer();
        String id = order("item-teh-melati");
        ListView list = myOrders(1);
        // The list's context is the home activity that myOrders built, so started screens and
        // results go through its shadow.
        Activity home = (Activity) list.getContext();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(stored(id).optString("order_no"), text(row, R.id.title_text));
        assertEquals("GKKD Medan Store", text(row, R.id.seller_name));
        assertEquals("Waiting for seller", text(row, R.id.status));
        row.findViewById(R.id.detail_text).performClick();
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ordetact.class.getName(), opened.intent.getComponent().getClassName());

        seller("order_confirm", id);
        // Even a cancelled result is expected to reload the list, since the status changed on the
        // server and not through the screen.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        waitFor("the reloaded status", () -> text(list.getAdapter().getView(0, null, list), R.id.status)
                .equals("Waiting for payment"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.detail_text).performClick();
        opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ordcpact.class.getName(), opened.intent.getComponent().getClassName());

        // Payment is confirmed through the API as the buyer before the screen reports RESULT_OK.
        post("api/v3/order/confirm_payment.php", "token", token, "unique_id", id);
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, null);
        waitFor("the paid status", () -> text(list.getAdapter().getView(0, null, list), R.id.status)
                .equals("Payment confirmed"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.detail_text).performClick();
        assertEquals(ordacpac.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
