/*
 * Reads the server's JSON answer to a delete and, when its error flag is true, logs the server's
 * message and shows it in a toast.
 */
package com.jalmenix.gkkdmedan.adapter.cart;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class DeleteResponseListener implements Response.Listener {
    final CartAdapter adapter;

    DeleteResponseListener(CartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast holds because the request is a StringRequest.
        String strResponse = (String) response;
        Log.d(CartAdapter.TAG, String.format("[%s][%s] %s", "delete_cart", AppUtils.keyResponse, strResponse));
        try {
            JSONObject object = new JSONObject(strResponse);
            // Text that is not JSON, or a missing or non-boolean flag, throws JSONException; the
            // catch only prints a stack trace.
            boolean error = object.getBoolean(AppUtils.keyError);
            // A false flag means success; nothing more is done, because the row was already
            // removed.
            if (error) {
                String errorMessage = object.getString(AppUtils.keyErrorMessage);
                Log.e(CartAdapter.TAG, String.format("[%s][%s] %s", "delete_cart", AppUtils.valueError, errorMessage));
                Toast.makeText(adapter.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
