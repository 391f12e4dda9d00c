// Stand-in for the shop server's cart/ endpoints (api/v3/cart/*.php), written from the app's calls
// and spec/server-api-2.md. Carts live in memory, one list of rows per user and seller.
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CartApi {

    /** user view uid -> seller (app) view uid -> cart rows, in the order they were added */
    static final Map<String, LinkedHashMap<String, List<JSONObject>>> carts = new LinkedHashMap<>();

    private static final String[] ADDRESS_KEYS = {"full_name", "address", "phone_number",
            "province_name", "city_name", "district_name", "province", "city", "district"};

    static void register(ShopServer server) {
        carts.clear();
        OrderApi.route(server, "api/v3/cart/header.php", CartApi::header);
        OrderApi.route(server, "api/v3/cart/delete.php", CartApi::delete);
        OrderApi.route(server, "api/v3/cart/checkout.php", CartApi::checkout);
        OrderApi.route(server, "api/v3/cart/view.php", CartApi::view);
        OrderApi.route(server, "api/v3/cart/view_address.php", CartApi::viewAddress);
    }

    /** item/add_cart: a new row with qty 1 (ticked), or one more of an existing row, capped at stock. */
    static JSONObject add(Store store, String userId, String itemViewUid, int quantity) throws JSONException {
        JSONObject item = itemViewUid == null ? null : store.item(itemViewUid);
        if (item == null) return OrderApi.error("Item not found");
        if (item.optInt("purchasable") != 1) return OrderApi.error("This item is not for sale");
        int max = maxQty(item);
        if (max < 1) return OrderApi.error("Out of stock");
        String seller = item.optString("app_view_uid");
        List<JSONObject> rows = rows(userId, seller);
        for (JSONObject row : rows) {
            if (row.optString("list_view_uid").equals(itemViewUid)) {
                row.put("qty", Math.min(max, row.optInt("qty") + quantity));
                row.put("checked", 1);
                return OrderApi.ok();
            }
        }
        JSONObject row = new JSONObject();
        row.put("cart_unique_id", store.newId());
        row.put("list_view_uid", itemViewUid);
        row.put("qty", Math.min(max, quantity));
        row.put("checked", 1);
        row.put("creation_date", OrderApi.now());
        rows.add(row);
        return OrderApi.ok();
    }

    static List<JSONObject> rows(String userId, String seller) throws JSONException {
        return carts.computeIfAbsent(userId, k -> new LinkedHashMap<>())
                .computeIfAbsent(seller, k -> new ArrayList<>());
    }

    static JSONObject findRow(String userId, String cartUniqueId) throws JSONException {
        Map<String, List<JSONObject>> sellers = carts.get(userId);
        if (sellers == null || cartUniqueId == null) return null;
        for (List<JSONObject> rows : sellers.values()) {
            for (JSONObject row : rows) {
                if (row.optString("cart_unique_id").equals(cartUniqueId)) return row;
            }
        }
        return null;
    }

    /** the stock when the item limits quantity, otherwise 999 */
    static int maxQty(JSONObject item) throws JSONException {
        return item.optInt("use_quantity") == 1 ? item.optInt("quantity") : 999;
    }

    /** a cart row with the item's current data (Product shapes 7 and 11) */
    private static JSONObject itemRow(Store store, JSONObject row, boolean withChecked) throws JSONException {
        JSONObject item = store.item(row.optString("list_view_uid"));
        JSONObject o = new JSONObject();
        o.put("type", item.optInt("type"));
        o.put("cart_unique_id", row.getString("cart_unique_id"));
        o.put("title", item.optString("title"));
        o.put("image", item.optString("image"));
        o.put("currency", item.optString("currency"));
        o.put("price", item.optLong("price"));
        o.put("qty", row.getInt("qty"));
        o.put("max_qty", Math.max(maxQty(item), row.getInt("qty")));
        o.put("weight", item.optInt("weight"));
        o.put("list_view_uid", row.getString("list_view_uid"));
        if (withChecked) o.put("checked", row.getInt("checked"));
        return o;
    }

    private static Object header(Store store, Call c) throws JSONException {
        String uid = c.userId();
        if (uid == null) return OrderApi.loginError(c);
        JSONArray headers = new JSONArray();
        Map<String, List<JSONObject>> sellers = carts.get(uid);
        if (sellers != null) {
            for (Map.Entry<String, List<JSONObject>> e : sellers.entrySet()) {
                if (e.getValue().isEmpty()) continue;
                JSONObject shop = store.shop(e.getKey());
                JSONObject origin = OrderApi.origin(store, e.getKey());
                JSONObject h = new JSONObject();
                h.put("supplier_name", shop == null ? JSONObject.NULL : shop.opt("name"));
                h.put("province_name", origin.opt("province_name"));
                h.put("city_name", origin.opt("city_name"));
                h.put("district_name", origin.opt("district_name"));
                h.put("province", origin.optInt("province"));
                h.put("city", origin.optInt("city"));
                h.put("district", origin.optInt("district"));
                h.put("supplier_icon", shop == null ? JSONObject.NULL : shop.opt("icon"));
                h.put("supplier_view_uid", e.getKey());
                JSONArray items = new JSONArray();
                for (JSONObject row : e.getValue()) items.put(itemRow(store, row, true));
                h.put("items", items);
                headers.put(h);
            }
        }
        return OrderApi.ok().put("cart_headers", headers);
    }

    private static Object delete(Store store, Call c) throws JSONException {
        String uid = c.userId();
        if (uid == null) return OrderApi.loginError(c);
        Map<String, List<JSONObject>> sellers = carts.get(uid);
        String id = c.p("unique_id");
        if (sellers != null && id != null) {
            for (List<JSONObject> rows : sellers.values()) {
                rows.removeIf(row -> row.optString("cart_unique_id").equals(id));
            }
        }
        return OrderApi.ok();
    }

    private static Object checkout(Store store, Call c) throws JSONException {
        String uid = c.userId();
        if (uid == null) return OrderApi.loginError(c);
        String cart = c.p("cart");
        if (cart == null) return OrderApi.error(c, "The cart is empty", "Keranjang kosong");
        JSONArray list = new JSONArray(cart);
        List<JSONObject[]> changes = new ArrayList<>();
        boolean ticked = false;
        for (int n = 0; n < list.length(); n++) {
            JSONObject o = list.getJSONObject(n);
            JSONObject row = findRow(uid, o.optString("cart_unique_id", null));
            if (row == null) continue;
            int qty = o.optInt("qty");
            boolean checked = "1".equals(o.optString("checked"));
            if (checked && qty > maxQty(store.item(row.getString("list_view_uid")))) {
                return OrderApi.error(c, "The quantity exceeds the stock", "Jumlah melebihi stok");
            }
            if (checked && qty >= 1) ticked = true;
            changes.add(new JSONObject[]{row, o});
        }
        if (!ticked) return OrderApi.error(c, "Select at least one item", "Pilih minimal satu barang");
        for (JSONObject[] change : changes) {
            change[0].put("qty", change[1].optInt("qty"));
            change[0].put("checked", "1".equals(change[1].optString("checked")) ? 1 : 0);
        }
        return OrderApi.ok();
    }

    private static Object view(Store store, Call c) throws JSONException {
        String uid = c.userId();
        if (uid == null) return OrderApi.loginError(c);
        String seller = c.p("app_view_uid");
        JSONObject cart = address(store, uid);
        JSONArray items = new JSONArray();
        Object currency = JSONObject.NULL;
        int useExpedition = 0;
        Map<String, List<JSONObject>> sellers = carts.get(uid);
        List<JSONObject> rows = sellers == null || seller == null ? null : sellers.get(seller);
        if (rows != null) {
            for (JSONObject row : rows) {
                if (row.getInt("checked") != 1) continue;
                JSONObject item = store.item(row.getString("list_view_uid"));
                items.put(itemRow(store, row, false));
                currency = item.optString("currency");
                if (item.optInt("use_expedition") == 1) useExpedition = 1;
            }
        }
        cart.put("items", items);
        cart.put("currency", currency);
        cart.put("use_expedition", useExpedition);
        return OrderApi.ok().put("cart", cart);
    }

    private static Object viewAddress(Store store, Call c) throws JSONException {
        String uid = c.userId();
        if (uid == null) return OrderApi.loginError(c);
        return OrderApi.ok().put("address", address(store, uid));
    }

    /** the user's shipping address in the cart/view keys; null fields when unset */
    static JSONObject address(Store store, String uid) throws JSONException {
        JSONObject a = store.address(uid);
        JSONObject o = new JSONObject();
        for (String k : ADDRESS_KEYS) {
            Object v = a == null ? null : a.opt(k);
            o.put(k, v == null ? JSONObject.NULL : v);
        }
        return o;
    }

    private CartApi() {
    }
}
