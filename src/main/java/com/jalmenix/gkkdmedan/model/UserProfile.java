/*
 * Builds a user profile from JSON in one of two shapes chosen by type. Type 0 is the view with the
 * user's apps; type 1 adds email, phone and change_username but no apps. Any other type leaves
 * every field unset.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfile {

    public String photo;
    public String username;
    public String name;
    public String bio;
    public String email;
    public String phone;
    public int changeUsername;
    public ArrayList<AppItem> apps;

    public UserProfile(JSONObject obj, int type) {
        try {
            if (type == 0) {
                this.photo = obj.isNull("photo") ? null : obj.getString("photo");
                this.username = obj.isNull("username") ? null : obj.getString("username");
                this.name = obj.isNull("name") ? null : obj.getString("name");
                this.bio = obj.isNull("bio") ? null : obj.getString("bio");
                // "apps" is required for type 0: if it is missing, getJSONArray throws, the catch
                // prints it and apps stays null. Each element becomes a type 6 AppItem.
                this.apps = AppItem.fromJsonArray(obj.getJSONArray("apps"));
            } else if (type == 1) {
                this.photo = obj.isNull("photo") ? null : obj.getString("photo");
                this.username = obj.isNull("username") ? null : obj.getString("username");
                this.name = obj.isNull("name") ? null : obj.getString("name");
                this.bio = obj.isNull("bio") ? null : obj.getString("bio");
                this.email = obj.isNull("email") ? null : obj.getString("email");
                this.phone = obj.isNull("phone") ? null : obj.getString("phone");
                // change_username is 0 when null or absent, and only type 1 reads it.
                this.changeUsername = obj.isNull("change_username") ? 0 : obj.getInt("change_username");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
