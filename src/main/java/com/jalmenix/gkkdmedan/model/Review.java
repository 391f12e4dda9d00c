/*
 * Parses review entries from a JSON array into Review objects, one per object element, in array
 * order.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Review {

    public String viewUid;
    public String photo;
    public String name;
    public String comment;
    public int type;
    public String creationDate;

    /**
     * view_uid, photo and name must be present: if one is missing, getString throws, the catch
     * prints it, and that field and every later one keep their defaults, so type is 0. comment and
     * creation_date may be null, and a null type becomes 0.
     */
    private Review(JSONObject obj) {
        try {
            this.viewUid = obj.getString("view_uid");
            this.photo = obj.getString("photo");
            this.name = obj.getString("name");
            this.comment = obj.isNull("comment") ? null : obj.getString("comment");
            this.type = obj.isNull("type") ? 0 : obj.getInt("type");
            this.creationDate = obj.isNull("creation_date") ? null : obj.getString("creation_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<Review> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<Review> reviews = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                reviews.add(new Review(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reviews;
    }
}
