/*
 * Logs a failed delete request under CartAdapter's tag and does nothing else; the earlier local
 * removal stays.
 */
package com.jalmenix.gkkdmedan.adapter.cart;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.helper.AppUtils;

final class DeleteErrorListener implements Response.ErrorListener {
    final CartAdapter adapter;

    DeleteErrorListener(CartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The log line reads like "[delete_cart][<valueError>] <message>".
        Log.e(CartAdapter.TAG, String.format("[%s][%s] %s", "delete_cart", AppUtils.valueError, error.getMessage()));
    }
}
