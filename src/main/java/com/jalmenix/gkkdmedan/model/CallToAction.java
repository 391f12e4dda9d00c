/*
 * Holds one call-to-action entry of a section: description, value and an int type. It is built
 * from JSON by fromJsonArray, or filled by hand after the public no-argument constructor. Every
 * key is optional: strings become null and type becomes 0 when absent.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallToAction {

    public String uniqueId;
    public String viewUid;
    public String description;
    public String value;
    public int type;

    public CallToAction() {
    }

    private CallToAction(JSONObject obj) {
        try {
            this.uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
            this.viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
            this.description = obj.isNull("description") ? null : obj.getString("description");
            this.value = obj.isNull("value") ? null : obj.getString("value");
            this.type = obj.isNull("type") ? 0 : obj.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Array elements that are not objects are dropped, and the rest keep their array order.
     */
    public static ArrayList<CallToAction> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<CallToAction> actions = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                actions.add(new CallToAction(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actions;
    }
}
