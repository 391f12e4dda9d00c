/*
 * Parses page sections from JSON, with the type argument choosing which keys are read. The two
 * public factories use types 0 and 5: fromJsonArray builds type 0 sections, and fromJsonArrayPaged
 * builds type 5, whose paged form adds numPage and currentPage. In both, category decides the
 * nested content: 1 fills items with Product objects and 4 fills ctaList with CallToAction
 * objects.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Section {

    public String uniqueId;
    public String viewUid;
    public String name;
    public String icon;
    public int seq;
    public int category;
    public String attr1;
    public String attr2;
    /**
     * Types 0 and 5 set at most one of items and ctaList, chosen by category; any other category
     * leaves both null.
     */
    public ArrayList<Product> items;
    public ArrayList<CallToAction> ctaList;
    public String background;
    public int alpha;
    public int numPage;
    public int currentPage;

    /**
     * String keys fall back to null through isNull and alpha falls back to 0, but seq, category
     * and the nested arrays have no fallback. A missing one throws, the catch prints it, and later
     * fields keep their defaults. For example, a type 0 object with category 1 but no "list" ends
     * with items and background null and alpha 0.
     */
    private Section(JSONObject obj, int type) {
        try {
            if (type == 0) {
                this.uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
                this.viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                this.name = obj.isNull("name") ? null : obj.getString("name");
                this.icon = obj.isNull("icon") ? null : obj.getString("icon");
                this.seq = obj.getInt("seq");
                this.attr1 = obj.isNull("attr1") ? null : obj.getString("attr1");
                this.attr2 = obj.isNull("attr2") ? null : obj.getString("attr2");
                this.category = obj.getInt("category");

                if (this.category == 1) {
                    // Type 0 uses parseUniqueProducts and type 5 uses parseViewProducts on the
                    // same "list" key, so the two section kinds get their items from different
                    // Product parsers.
                    this.items = Product.parseUniqueProducts(obj.getJSONArray("list"));
                } else if (this.category == 4) {
                    this.ctaList = CallToAction.fromJsonArray(obj.getJSONArray("cta"));
                }
                this.background = obj.isNull("background") ? null : obj.getString("background");
                this.alpha = obj.isNull("alpha") ? 0 : obj.getInt("alpha");
            } else if (type == 1) {
                this.uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
                this.viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                this.name = obj.isNull("name") ? null : obj.getString("name");
                this.icon = obj.isNull("icon") ? null : obj.getString("icon");
                this.attr1 = obj.isNull("attr1") ? null : obj.getString("attr1");
                this.background = obj.isNull("background") ? null : obj.getString("background");
                this.alpha = obj.isNull("alpha") ? 0 : obj.getInt("alpha");
            } else if (type == 2) {
                this.uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
                this.viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                this.name = obj.isNull("name") ? null : obj.getString("name");
                this.icon = obj.isNull("icon") ? null : obj.getString("icon");
                this.attr1 = obj.isNull("attr1") ? null : obj.getString("attr1");
                this.background = obj.isNull("background") ? null : obj.getString("background");
                this.alpha = obj.isNull("alpha") ? 0 : obj.getInt("alpha");
            } else if (type == 3) {
                this.uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
                this.viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                this.name = obj.isNull("name") ? null : obj.getString("name");
                this.icon = obj.isNull("icon") ? null : obj.getString("icon");
                this.attr1 = obj.isNull("attr1") ? null : obj.getString("attr1");
                this.attr2 = obj.isNull("attr2") ? null : obj.getString("attr2");
                this.background = obj.isNull("background") ? null : obj.getString("background");
                this.alpha = obj.isNull("alpha") ? 0 : obj.getInt("alpha");
            } else if (type == 4) {
                this.uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
                this.viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                this.name = obj.isNull("name") ? null : obj.getString("name");
                this.icon = obj.isNull("icon") ? null : obj.getString("icon");
                this.attr1 = obj.isNull("attr1") ? null : obj.getString("attr1");
                // Type 4 always reads "list" through parseProducts; it does not read category.
                this.items = Product.parseProducts(obj.getJSONArray("list"));
                this.background = obj.isNull("background") ? null : obj.getString("background");
                this.alpha = obj.isNull("alpha") ? 0 : obj.getInt("alpha");
            } else if (type == 5) {
                // The paged form reads no unique_id, so uniqueId stays null.
                this.viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                this.name = obj.isNull("name") ? null : obj.getString("name");
                this.icon = obj.isNull("icon") ? null : obj.getString("icon");
                this.seq = obj.getInt("seq");
                this.attr1 = obj.isNull("attr1") ? null : obj.getString("attr1");
                this.attr2 = obj.isNull("attr2") ? null : obj.getString("attr2");
                this.category = obj.getInt("category");
                // numPage and currentPage are 0 when null or absent.
                this.numPage = obj.isNull("numPage") ? 0 : obj.getInt("numPage");
                this.currentPage = obj.isNull("currentPage") ? 0 : obj.getInt("currentPage");

                if (this.category == 1) {
                    this.items = Product.parseViewProducts(obj.getJSONArray("list"));
                } else if (this.category == 4) {
                    this.ctaList = CallToAction.fromJsonArray(obj.getJSONArray("cta"));
                }
                this.background = obj.isNull("background") ? null : obj.getString("background");
                this.alpha = obj.isNull("alpha") ? 0 : obj.getInt("alpha");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<Section> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<Section> sections = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            // Non-object elements are skipped, while sections whose constructor failed partway are
            // still added.
            try {
                sections.add(new Section(jsonObjects.getJSONObject(i), 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sections;
    }

    public static ArrayList<Section> fromJsonArrayPaged(JSONArray jsonObjects) {
        ArrayList<Section> sections = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                sections.add(new Section(jsonObjects.getJSONObject(i), 5));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sections;
    }
}
