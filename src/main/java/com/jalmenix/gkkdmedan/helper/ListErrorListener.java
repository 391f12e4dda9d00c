/*
 * Handles a failed page request for a list section. It logs the Volley error under the load_list
 * tag, then restores the reload controls from the section's unchanged page counters, so the button
 * reappears if pages remain.
 */
package com.jalmenix.gkkdmedan.helper;

import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.model.Section;

final class ListErrorListener implements Response.ErrorListener {
    final RelativeLayout layout;
    final Button button;
    final Section section;

    ListErrorListener(RelativeLayout layout, Button button, Section section) {
        this.layout = layout;
        this.button = button;
        this.section = section;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(ComponentViews.TAG, String.format("[%s][%s] %s", "load_list", AppUtils.valueError,
                error.getMessage()));
        ComponentViews.updateListControls(layout, button, section);
    }
}
