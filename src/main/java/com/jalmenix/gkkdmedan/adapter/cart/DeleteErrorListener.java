package com.jalmenix.gkkdmedan.adapter.cart;

import android.util.Log;

import com.a.a.o;
import com.a.a.t;
import com.jalmenix.gkkdmedan.helper.AppUtils;

/**
 * Network failures for a cart delete are only logged; nothing is shown to the user.
 */
final class DeleteErrorListener implements o.a {
    final CartAdapter adapter;

    DeleteErrorListener(CartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void a(t error) {
        // The error message may be null, which appears in the log as "null".
        Log.e(CartAdapter.TAG, String.format("[%s][%s] %s", "delete_cart", AppUtils.valueError, error.getMessage()));
    }
}
