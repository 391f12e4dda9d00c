// Stand-in for the shop server (https://shop.example/): item/ and app/ endpoints, written from
// this app's calls and spec/server-api-1.md.
package shopserver;

import static shopserver.Call.error;
import static shopserver.Call.loginRequired;
import static shopserver.Call.ok;
import static shopserver.Store.obj;
import static shopserver.Store.set;
import static shopserver.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class ItemApi {
    static final String[] IMAGE_KEYS = {"image", "image2", "image3", "image4", "image5"};
    /** Reviews embedded in item/view.php. */
    static final int RECENT_REVIEWS = 3;

    private ItemApi() {
    }

    static void register(ShopServer s) {
        Store store = s.store;

        // ---- item/ ----

        s.route("api/v3/item/view.php", c -> {
            JSONObject item = null;
            if (c.p("view_uid") != null) {
                item = store.item(c.p("view_uid"));
            } else if (c.p("codename") != null) {
                for (JSONObject shop : store.shops.values()) {
                    if (shop.optString("codename").equals(c.p("codename"))) {
                        for (JSONObject it : store.itemsOf(shop.optString("view_uid"))) {
                            if (it.optInt("number") == c.i("list_id", -1)) item = it;
                        }
                    }
                }
            }
            if (item == null) return error("This item was not found.");
            set(item, "seen", item.optInt("seen") + 1);
            return obj("error", false, "item", itemView(store, item, c.userId()));
        });

        s.route("api/v3/item/like.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject item = store.item(c.p("view_uid"));
            if (item == null) return error("This item was not found.");
            String like = uid + " " + item.optString("view_uid");
            if ("1".equals(c.p("flag_like"))) {
                store.likes.add(like);
            } else if ("0".equals(c.p("flag_like"))) {
                store.likes.remove(like);
            } else {
                return error("flag_like must be 0 or 1.");
            }
            return obj("error", false, "flag_like", store.likes.contains(like) ? 1 : 0, "num_like", numLike(store, item));
        });

        s.route("api/v3/item/add_cart.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            // The cart rows are the order helper's (CartApi).
            return OrderApi.addToCart(store, uid, c.p("view_uid"), 1);
        });

        s.route("api/v3/item/review.php", c -> {
            JSONObject item = store.item(c.p("view_uid"));
            if (item == null) return error("This item was not found.");
            List<JSONObject> reviews = reviewsOf(store, item.optString("view_uid"));
            JSONObject review = obj("review_count", reviews.size(), "review_rating", rating(reviews));
            int[] counts = new int[6];
            for (JSONObject r : reviews) counts[Math.max(0, Math.min(5, r.optInt("rating")))]++;
            for (int star = 1; star <= 5; star++) set(review, "review_" + star, counts[star]);
            JSONArray rows = new JSONArray();
            for (JSONObject r : reviews) rows.put(reviewRow(store, r));
            set(review, "reviews", rows);
            return obj("error", false, "review", review);
        });

        s.route("api/v3/item/discussion.php", c -> {
            JSONObject item = store.item(c.p("view_uid"));
            if (item == null) return error("This item was not found.");
            JSONArray rows = new JSONArray();
            for (JSONObject d : store.discussions) {
                if (d.isNull("parent") && d.optString("item_view_uid").equals(item.optString("view_uid"))) rows.put(discussionRow(store, d));
            }
            return obj("error", false, "discussion", obj("discussions", rows));
        });

        s.route("api/v3/item/discussion_add.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject item = store.item(c.p("view_uid"));
            if (item == null) return error("This item was not found.");
            String comment = BasicApi.trim(c.p("comment"));
            if (comment.isEmpty()) return error("Please write your question.");
            store.discussions.add(obj("view_uid", store.newId(), "item_view_uid", item.optString("view_uid"), "parent", null,
                    "type", 0, "author", uid, "comment", comment, "creation_date", Store.now()));
            return ok();
        });

        s.route("api/v3/item/discussion_child.php", c -> {
            JSONObject parent = topDiscussion(store, c.p("view_uid"), c.p("discussion_view_uid"));
            if (parent == null) return error("This discussion was not found.");
            JSONArray rows = new JSONArray();
            for (JSONObject d : store.discussions) {
                if (parent.optString("view_uid").equals(str(d, "parent"))) rows.put(discussionRow(store, d));
            }
            return obj("error", false, "discussion", obj("discussions", rows));
        });

        s.route("api/v3/item/discussion_child_add.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject parent = topDiscussion(store, c.p("view_uid"), c.p("discussion_view_uid"));
            if (parent == null) return error("This discussion was not found.");
            String comment = BasicApi.trim(c.p("comment"));
            if (comment.isEmpty()) return error("Please write your reply.");
            store.discussions.add(obj("view_uid", store.newId(), "item_view_uid", parent.optString("item_view_uid"),
                    "parent", parent.optString("view_uid"), "type", 0, "author", uid, "comment", comment, "creation_date", Store.now()));
            return ok();
        });

        // ---- app/ ----

        s.route("api/v3/app/view.php", c -> {
            String uid = c.p("view_uid") != null ? c.p("view_uid") : c.p("app_view_uid") != null ? c.p("app_view_uid")
                    : c.p("appuid") != null ? c.p("appuid") : store.home;
            JSONObject shop = store.shop(uid);
            if (shop == null) return error("This shop was not found.");
            List<JSONObject> sections = Store.list(shop.optJSONArray("components"));
            sections.sort((a, b) -> Integer.compare(a.optInt("seq"), b.optInt("seq")));
            JSONArray components = new JSONArray();
            for (JSONObject sec : sections) {
                int category = sec.optInt("category");
                JSONObject out = obj("view_uid", sec.optString("view_uid"), "name", str(sec, "name"), "icon", str(sec, "icon"),
                        "seq", sec.optInt("seq"), "attr1", str(sec, "attr1"), "attr2", str(sec, "attr2"), "category", category,
                        "background", str(sec, "background"), "alpha", sec.optInt("alpha"));
                if (category == 1) {
                    List<JSONObject> all = sectionItems(store, shop, sec);
                    int numPage = (all.size() + Store.PAGE_SIZE - 1) / Store.PAGE_SIZE;
                    set(out, "numPage", numPage);
                    set(out, "currentPage", numPage > 0 ? 1 : 0);
                    set(out, "list", page(all, 1));
                }
                if (category == 4) {
                    set(out, "cta", sec.has("cta") ? sec.optJSONArray("cta") : new JSONArray());
                }
                components.put(out);
            }
            return obj("error", false, "app", obj("view_uid", shop.optString("view_uid"), "name", shop.optString("name"),
                    "icon", shop.optString("icon"), "layout", shop.optInt("layout"), "header", shop.optInt("header"),
                    "navigation", shop.optInt("navigation"), "color_custom", shop.optInt("color_custom"),
                    "color_custom_flag", shop.optInt("color_custom_flag"), "components", components,
                    "premium_flag", shop.optInt("premium_flag"), "purchasable", shop.optBoolean("purchasable")));
        });

        s.route("api/v3/app/view_list.php", c -> {
            String id = c.p("component_view_uid");
            for (JSONObject shop : store.shops.values()) {
                for (JSONObject sec : Store.list(shop.optJSONArray("components"))) {
                    if (sec.optInt("category") == 1 && sec.optString("view_uid").equals(id)) {
                        List<JSONObject> all = sectionItems(store, shop, sec);
                        int numPage = (all.size() + Store.PAGE_SIZE - 1) / Store.PAGE_SIZE;
                        int current = Math.max(0, c.i("currentPage", 0));
                        if (current >= numPage) {
                            return obj("error", false, "lists", obj("list", new JSONArray(), "currentPage", numPage, "numPage", numPage));
                        }
                        return obj("error", false, "lists", obj("list", page(all, current + 1), "currentPage", current + 1, "numPage", numPage));
                    }
                }
            }
            return error("This list was not found.");
        });
    }

    /** The full item (6.0.1) as item/view.php answers it for the user (or null for nobody). */
    static JSONObject itemView(Store store, JSONObject item, String uid) {
        String id = item.optString("view_uid");
        JSONObject shop = store.shop(item.optString("app_view_uid"));
        List<JSONObject> reviews = reviewsOf(store, id);
        int discussionCount = 0;
        for (JSONObject d : store.discussions) if (d.isNull("parent") && d.optString("item_view_uid").equals(id)) discussionCount++;
        JSONObject out = obj("view_uid", id, "title", item.optString("title"), "content", item.optString("content"),
                "currency", item.optString("currency"), "category_id", item.optInt("category_id"),
                "sub_category_id", item.optInt("sub_category_id"), "purchasable", item.optInt("purchasable"),
                "price", item.optLong("price"), "quantity", item.optInt("quantity"), "weight", item.optInt("weight"),
                "province", item.optInt("province"), "city", item.optInt("city"), "district", item.optInt("district"),
                "province_name", str(item, "province_name"), "city_name", str(item, "city_name"), "district_name", str(item, "district_name"),
                "use_quantity", item.optInt("use_quantity"), "use_expedition", item.optInt("use_expedition"), "type", item.optInt("type"),
                "expedition", str(item, "expedition"), "app_name", shop.optString("name"), "app_icon", shop.optString("icon"),
                "sold", item.optInt("sold"), "seen", item.optInt("seen"), "num_like", numLike(store, item),
                "flag_like", uid != null && store.likes.contains(uid + " " + id) ? 1 : 0,
                "review_rating", rating(reviews), "review_count", reviews.size());
        sellerStats(store, shop, out);
        set(out, "app_view_uid", shop.optString("view_uid"));
        set(out, "discussion_count", discussionCount);
        set(out, "share", str(item, "share"));
        for (String k : IMAGE_KEYS) set(out, k, str(item, k));
        set(out, "working_hour", item.optInt("working_hour"));
        set(out, "by_appointment", item.optInt("by_appointment"));
        for (int d = 1; d <= 7; d++) {
            for (String k : new String[] {"day_" + d, "day" + d + "_start_hour", "day" + d + "_start_minute", "day" + d + "_end_hour", "day" + d + "_end_minute"}) {
                set(out, k, item.optInt(k));
            }
        }
        JSONArray recent = new JSONArray();
        for (int i = 0; i < reviews.size() && i < RECENT_REVIEWS; i++) recent.put(reviewRow(store, reviews.get(i)));
        set(out, "reviews", recent);
        return out;
    }

    /** seller_rating (mean stars of the shop's reviews), seller_discussion_rate and seller_message_rate (% answered). */
    private static void sellerStats(Store store, JSONObject shop, JSONObject out) {
        String sid = shop.optString("view_uid");
        List<JSONObject> reviews = new ArrayList<>();
        for (JSONObject it : store.itemsOf(sid)) reviews.addAll(Store.list(it.optJSONArray("reviews")));
        int asked = 0, answered = 0;
        for (JSONObject d : store.discussions) {
            JSONObject it = store.item(d.optString("item_view_uid"));
            if (!d.isNull("parent") || it == null || !it.optString("app_view_uid").equals(sid)) continue;
            asked++;
            for (JSONObject reply : store.discussions) {
                if (d.optString("view_uid").equals(str(reply, "parent")) && reply.optInt("type") != 0) {
                    answered++;
                    break;
                }
            }
        }
        Set<String> talked = new HashSet<>(), replied = new HashSet<>();
        for (JSONObject m : store.messages) {
            if (!m.optString("app_view_uid").equals(sid)) continue;
            talked.add(m.optString("user_view_uid"));
            if (m.optInt("role") == 1) replied.add(m.optString("user_view_uid"));
        }
        set(out, "seller_rating", rating(reviews));
        set(out, "seller_discussion_rate", asked == 0 ? 0 : 100 * answered / asked);
        set(out, "seller_message_rate", talked.isEmpty() ? 0 : 100 * replied.size() / talked.size());
    }

    /** The item's reviews (its "reviews" array, which order/give_review.php fills), newest first. */
    static List<JSONObject> reviewsOf(Store store, String itemViewUid) {
        List<JSONObject> out = Store.list(store.item(itemViewUid).optJSONArray("reviews"));
        Collections.reverse(out);
        return out;
    }

    /** Rounded mean of the reviews' stars, 0 without reviews. */
    static int rating(List<JSONObject> reviews) {
        if (reviews.isEmpty()) return 0;
        int sum = 0;
        for (JSONObject r : reviews) sum += r.optInt("rating");
        return Math.round((float) sum / reviews.size());
    }

    /** A review row (6.0.2): the reviewer's current name and photo first, then the review. */
    static JSONObject reviewRow(Store store, JSONObject r) {
        JSONObject u = store.user(str(r, "user_view_uid"));
        String photo = u == null ? str(r, "photo") : u.isNull("photo") ? Store.DEFAULT_PHOTO : u.optString("photo");
        String name = u == null ? str(r, "name") : u.optString("name");
        JSONObject row = obj("photo", photo == null ? Store.DEFAULT_PHOTO : photo, "name", name == null ? "" : name,
                "comment", str(r, "comment"), "rating", r.optInt("rating"));
        for (String k : IMAGE_KEYS) set(row, k, str(r, k));
        set(row, "creation_date", str(r, "creation_date"));
        return row;
    }

    /** A discussion row (6.0.3): a user's name and photo (type 0) or the shop's name and icon. */
    static JSONObject discussionRow(Store store, JSONObject d) {
        String name, photo;
        if (d.optInt("type") == 0) {
            JSONObject u = store.user(d.optString("author"));
            name = u != null ? u.optString("name") : "";
            photo = u != null && !u.isNull("photo") ? u.optString("photo") : Store.DEFAULT_PHOTO;
        } else {
            JSONObject shop = store.shop(d.optString("author"));
            name = shop != null ? shop.optString("name") : "";
            photo = shop != null ? shop.optString("icon") : "";
        }
        return obj("view_uid", d.optString("view_uid"), "photo", photo, "name", name, "comment", str(d, "comment"),
                "type", d.optInt("type"), "creation_date", str(d, "creation_date"));
    }

    /** The top-level discussion with that id on that item, or null. */
    private static JSONObject topDiscussion(Store store, String itemViewUid, String discussionViewUid) {
        for (JSONObject d : store.discussions) {
            if (d.optString("view_uid").equals(discussionViewUid) && d.optString("item_view_uid").equals(itemViewUid) && d.isNull("parent")) return d;
        }
        return null;
    }

    static int numLike(Store store, JSONObject item) {
        int n = 0;
        for (String like : store.likes) if (like.endsWith(" " + item.optString("view_uid"))) n++;
        return n;
    }

    /** A list section's items: its "items" uids in order, or else every item of the shop. */
    private static List<JSONObject> sectionItems(Store store, JSONObject shop, JSONObject sec) {
        if (!sec.has("items")) return store.itemsOf(shop.optString("view_uid"));
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = sec.optJSONArray("items");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject it = store.item(ids.optString(i));
            if (it != null) out.add(it);
        }
        return out;
    }

    /** Page n (from 1) of the items as list rows (6.0.4). */
    private static JSONArray page(List<JSONObject> all, int n) {
        JSONArray out = new JSONArray();
        for (int i = (n - 1) * Store.PAGE_SIZE; i < all.size() && i < n * Store.PAGE_SIZE; i++) {
            JSONObject it = all.get(i);
            out.put(obj("view_uid", it.optString("view_uid"), "title", it.optString("title"),
                    "image", it.isNull("image") ? "" : it.optString("image"), "currency", it.optString("currency"),
                    "price", it.optLong("price"), "purchasable", it.optInt("purchasable")));
        }
        return out;
    }
}
