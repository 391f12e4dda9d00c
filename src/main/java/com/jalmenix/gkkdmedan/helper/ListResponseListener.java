/*
 * Applies a page response to a list section. On success it parses the JSON, appends the new
 * products to section.items, puts a fresh adapter of the matching kind on the same view, then
 * updates the page counters and reload controls. A server-reported error and malformed JSON also
 * end in updateListControls, so the spinner shown by the reload click is hidden on each of these
 * paths.
 */
package com.jalmenix.gkkdmedan.helper;

import android.content.Context;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.jalmenix.gkkdmedan.adapter.ItemDetailAdapter;
import com.jalmenix.gkkdmedan.adapter.ItemImageAdapter;
import com.jalmenix.gkkdmedan.model.Product;
import com.jalmenix.gkkdmedan.model.Section;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ListResponseListener implements Response.Listener {
    final Context context;
    final Section section;
    final AbsListView listView;
    final int styleIndex;
    final RelativeLayout layout;
    final Button button;

    ListResponseListener(Context context, Section section, AbsListView listView, int styleIndex,
                         RelativeLayout layout, Button button) {
        this.context = context;
        this.section = section;
        this.listView = listView;
        this.styleIndex = styleIndex;
        this.layout = layout;
        this.button = button;
    }

    @Override
    public void onResponse(Object response) {
        String jsonString = (String) response;
        Log.d(ComponentViews.TAG, String.format("[%s][%s] %s", "load_list", AppUtils.keyResponse,
                jsonString));

        try {
            // The cast above holds because ListRequest is a StringRequest, so the body arrives as
            // text expected to hold one JSON object.
            JSONObject json = new JSONObject(jsonString);
            // json error object
            boolean error = json.getBoolean(AppUtils.keyError);
            // Only error false continues to the page data; a missing error key throws
            // JSONException and ends in the catch below.
            if (!error) {
                // response json object
                JSONObject responseJson = json.getJSONObject("lists");
                // response json array
                JSONArray jsonArray = responseJson.getJSONArray("list");
                // parsing data
                section.items = Product.appendProducts(section.items, jsonArray);
                // update adapter
                if (listView instanceof GridView) {
                    // A GridView gets a fresh ItemImageAdapter and any other list a fresh
                    // ItemDetailAdapter, each over the whole appended items list.
                    listView.setAdapter(new ItemImageAdapter(context, section.items));
                } else {
                    listView.setAdapter(new ItemDetailAdapter(context, section.items, styleIndex));
                }
                // The counters come from the server and are read by updateListControls next; e.g.
                // currentPage 2 with numPage 2 hides the reload button.
                section.currentPage = responseJson.getInt("currentPage");
                section.numPage = responseJson.getInt("numPage");
                // display loading or button depend on result list
                ComponentViews.updateListControls(layout, button, section);
            } else {
                // getting the error message
                String errorMessage = json.getString(AppUtils.keyErrorMessage);
                // The message is only logged; the counters are left as they were, so the button
                // reappears when pages remain.
                Log.e(ComponentViews.TAG, String.format("[%s][%s] %s", "load_list", AppUtils.valueError,
                        errorMessage));
                ComponentViews.updateListControls(layout, button, section);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            ComponentViews.updateListControls(layout, button, section);
        }
    }
}
