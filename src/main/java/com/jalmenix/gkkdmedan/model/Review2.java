/*
 * Parses reviews from a JSON array: parseList and parseLegacyList run the private constructor on
 * each element with shape 0 or 1, and both shapes read the same keys. Each review holds a reviewer
 * name, a photo, an optional comment and a rating, plus up to five extra image strings gathered
 * from fixed keys.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Review2 {

    public String reviewerName, comment, photo;
    public ArrayList<String> photos;
    public int rating;

    /**
     * Key order fixes photo order: image comes first and image5 last.
     */
    private static final String[] IMAGE_KEYS = new String[]{"image", "image2", "image3", "image4", "image5",};

    /**
     * Any shape other than 0 or 1 leaves every field unset.
     */
    private Review2(JSONObject response, int shape) {
        if (shape == 0) {
            try {
                // photo and name are read without a guard: if either is missing, the JSONException
                // skips the rest, so comment and rating keep their defaults and photos stays null.
                this.photo = response.getString("photo");
                this.reviewerName = response.getString("name");
                this.comment = !response.isNull("comment") ? response.getString("comment") : null;
                // rating becomes 0 when absent or null.
                this.rating = !response.isNull("rating") ? response.getInt("rating") : 0;
                photos = new ArrayList<>();
                // Null or absent keys are skipped, so photos holds 0 to 5 entries with no gaps.
                for (int i = 0; i < IMAGE_KEYS.length; i++) {
                    if (!response.isNull(IMAGE_KEYS[i])) {
                        photos.add(response.getString(IMAGE_KEYS[i]));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (shape == 1) {
            try {
                this.photo = response.getString("photo");
                this.reviewerName = response.getString("name");
                this.comment = !response.isNull("comment") ? response.getString("comment") : null;
                this.rating = !response.isNull("rating") ? response.getInt("rating") : 0;
                photos = new ArrayList<>();
                for (int i = 0; i < IMAGE_KEYS.length; i++) {
                    if (!response.isNull(IMAGE_KEYS[i])) {
                        photos.add(response.getString(IMAGE_KEYS[i]));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public static ArrayList<Review2> parseList(JSONArray response) {
        ArrayList<Review2> items = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                // Elements that are not JSON objects are skipped, so the result can be shorter
                // than the array.
                items.add(new Review2(response.getJSONObject(i), 0));

            } catch (JSONException e) {
                // caught while parsing the response
                e.printStackTrace();
            }
        }
        return items;
    }

    public static ArrayList<Review2> parseLegacyList(JSONArray response) {
        ArrayList<Review2> items = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                // Shape 1 reads the same keys as shape 0, so both lists yield identical reviews
                // for the same input.
                items.add(new Review2(response.getJSONObject(i), 1));

            } catch (JSONException e) {
                // caught while parsing the response
                e.printStackTrace();
            }
        }
        return items;
    }


}
