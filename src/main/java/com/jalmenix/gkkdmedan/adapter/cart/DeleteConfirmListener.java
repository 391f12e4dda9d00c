/*
 * Handles Yes in the delete dialog: it removes the row from the adapter's list at once, refreshes
 * the list and queues the server delete under the "delete_cart" tag.
 */
package com.jalmenix.gkkdmedan.adapter.cart;

import android.content.DialogInterface;

import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final CartAdapter adapter;

    final String uniqueId;

    final int position;

    DeleteConfirmListener(CartAdapter adapter, String uniqueId, int position) {
        this.adapter = adapter;
        this.uniqueId = uniqueId;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The request is stored on the adapter before it is queued, replacing any earlier one.
        adapter.request = new DeleteCartRequest(adapter, AppUtils.cartDeleteUrl, new DeleteResponseListener(adapter), new DeleteErrorListener(adapter), uniqueId);
        // Removal happens before the server answers, and neither response listener puts the item
        // back.
        adapter.items.remove(position);
        adapter.notifyDataSetChanged();
        AppController.getInstance().addToRequestQueue(adapter.request, "delete_cart");
    }
}
