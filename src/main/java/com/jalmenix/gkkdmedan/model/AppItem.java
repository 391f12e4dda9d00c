/*
 * Builds an app description from a JSON object, with the type argument choosing which keys are
 * read; keys outside that choice leave their fields at Java defaults. Types 3 and 7 also parse
 * nested components into Section lists, through the unpaged and paged Section factories
 * respectively. fromJsonArray builds a type 6 item for each array element, and UserProfile fills
 * its app list that way.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppItem {

    public String uniqueId;
    public String viewUid;
    public String name;
    public String icon;
    public String codename;
    public int isWeb;
    public String domainName;
    public String domainSuffix;
    public int category;
    public String shortDescription;
    public String description;
    public String web;
    public String email;
    public String phone;
    public int autoOrder;
    public int playstoreFlag;
    public int generateFlag;
    public String demoWeb;
    public String packageName;
    public int ackContent;
    public int ackUsExportLaws;
    public String featureGraphic;
    public String screenshot1;
    public String screenshot2;
    /**
     * Null unless type 3 or 7 parsed it.
     */
    public ArrayList<Section> components;
    public int layout;
    public int header;
    public int navigation;
    public int template;
    public int templateSecond;
    public int colorChangeFlag;
    public int colorCustom;
    public int colorCustomFlag;
    public boolean emptyComponents;
    public int componentCount;
    public int useQuantity;
    public int useExpedition;
    public int orderTypeId;
    /**
     * Both stay false unless type 7 reads them.
     */
    public boolean premium;
    public boolean purchasable;

    /**
     * String keys fall back to null through isNull, while getInt keys have no fallback. A missing
     * int key throws, the catch prints it, and every field after that point in the branch keeps
     * its default. For example, a type 1 object without "playstore_flag" still gets name and the
     * domain fields, but generateFlag is 0 and the screenshots are null. Any type outside 0
     * through 7 leaves the object unset.
     */
    public AppItem(JSONObject obj, int type) {
        try {
            // Types 0, 5 and 6 read the same keys: view_uid, name and icon.
            if (type == 0) {
                viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                name = obj.isNull("name") ? null : obj.getString("name");
                icon = obj.isNull("icon") ? null : obj.getString("icon");
                viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
            } else if (type == 1) {
                uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
                viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                name = obj.isNull("name") ? null : obj.getString("name");
                icon = obj.isNull("icon") ? null : obj.getString("icon");
                // Unlike the string keys, is_web, playstore_flag, generate_flag and the two ack
                // keys must be present.
                isWeb = obj.getInt("is_web");
                domainName = obj.isNull("domain_name") ? null : obj.getString("domain_name");
                domainSuffix = obj.isNull("domain_suffix") ? null : obj.getString("domain_suffix");
                playstoreFlag = obj.getInt("playstore_flag");
                generateFlag = obj.getInt("generate_flag");
                demoWeb = obj.isNull("demo_web") ? null : obj.getString("demo_web");
                codename = obj.isNull("codename") ? null : obj.getString("codename");
                packageName = obj.isNull("package_name") ? null : obj.getString("package_name");
                ackContent = obj.getInt("ack_content");
                ackUsExportLaws = obj.getInt("ack_us_export_laws");
                featureGraphic = obj.isNull("feature_graphic") ? null : obj.getString("feature_graphic");
                screenshot1 = obj.isNull("screenshot_1") ? null : obj.getString("screenshot_1");
                screenshot2 = obj.isNull("screenshot_2") ? null : obj.getString("screenshot_2");
            } else if (type == 2) {
                uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
                viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                name = obj.isNull("name") ? null : obj.getString("name");
                codename = obj.isNull("codename") ? null : obj.getString("codename");
                icon = obj.isNull("icon") ? null : obj.getString("icon");
                category = obj.getInt("category");
                shortDescription = obj.isNull("short_description") ? null : obj.getString("short_description");
                description = obj.isNull("description") ? null : obj.getString("description");
            } else if (type == 3) {
                uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
                viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                name = obj.isNull("name") ? null : obj.getString("name");
                icon = obj.isNull("icon") ? null : obj.getString("icon");
                layout = obj.getInt("layout");
                header = obj.getInt("header");
                navigation = obj.getInt("navigation");
                template = obj.getInt("template");
                templateSecond = obj.getInt("template");
                colorChangeFlag = obj.getInt("color_change_flag");

                // "components" is required here: if it is absent, getJSONArray throws before
                // emptyComponents and componentCount are set, so components stays null and the
                // count stays 0.
                this.components = Section.fromJsonArray(obj.getJSONArray("components"));
                // emptyComponents is set only here and always matches an empty list;
                // componentCount holds the list's size.
                if (this.components.size() == 0) {
                    this.emptyComponents = true;
                    this.componentCount = 0;
                } else {
                    this.emptyComponents = false;
                    this.componentCount = this.components.size();
                }
            } else if (type == 4) {
                // Type 4 carries contact and listing fields plus order settings, and reads no name
                // or icon.
                uniqueId = obj.isNull("unique_id") ? null : obj.getString("unique_id");
                viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                web = obj.isNull("web") ? null : obj.getString("web");
                email = obj.isNull("email") ? null : obj.getString("email");
                phone = obj.isNull("phone") ? null : obj.getString("phone");
                ackContent = obj.getInt("ack_content");
                ackUsExportLaws = obj.getInt("ack_us_export_laws");
                featureGraphic = obj.isNull("feature_graphic") ? null : obj.getString("feature_graphic");
                screenshot1 = obj.isNull("screenshot_1") ? null : obj.getString("screenshot_1");
                screenshot2 = obj.isNull("screenshot_2") ? null : obj.getString("screenshot_2");
                autoOrder = obj.getInt("auto_order");
                useQuantity = obj.getInt("use_quantity");
                useExpedition = obj.getInt("use_expedition");
                orderTypeId = obj.getInt("order_type_id");
            } else if (type == 5) {
                viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                name = obj.isNull("name") ? null : obj.getString("name");
                icon = obj.isNull("icon") ? null : obj.getString("icon");
            } else if (type == 6) {
                viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                name = obj.isNull("name") ? null : obj.getString("name");
                icon = obj.isNull("icon") ? null : obj.getString("icon");
            } else if (type == 7) {
                viewUid = obj.isNull("view_uid") ? null : obj.getString("view_uid");
                name = obj.isNull("name") ? null : obj.getString("name");
                icon = obj.isNull("icon") ? null : obj.getString("icon");
                layout = obj.getInt("layout");
                header = obj.getInt("header");
                navigation = obj.getInt("navigation");
                // The two colour keys default to 0 when null, so only layout, header and
                // navigation are required before them.
                colorCustom = obj.isNull("color_custom") ? 0 : obj.getInt("color_custom");
                colorCustomFlag = obj.isNull("color_custom_flag") ? 0 : obj.getInt("color_custom_flag");
                // Paged sections come from the type 5 Section constructor, which also reads
                // numPage and currentPage.
                this.components = Section.fromJsonArrayPaged(obj.getJSONArray("components"));

                // premium is true only for a present premium_flag equal to 1, and purchasable only
                // for a present purchasable that reads as true. If "components" was missing, the
                // throw above skips both and they stay false.
                premium = !obj.isNull("premium_flag") && obj.getInt("premium_flag") == 1;
                purchasable = !obj.isNull("purchasable") && obj.getBoolean("purchasable");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<AppItem> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // Elements that are not JSON objects are skipped by this catch. Malformed objects
                // still produce an item holding whatever fields were read before the constructor's
                // own catch.
                apps.add(new AppItem(jsonObjects.getJSONObject(i), 6));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apps;
    }
}
