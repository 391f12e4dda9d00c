// Stand-in for the shop server's order/ endpoints (api/v3/order/*.php) and the seller-side calls
// under standin/, written from the app's calls and spec/server-api-2.md. Orders, payments,
// tracking entries, reviews and complaints live in memory.
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderApi {

    /** the receiving bank account and the payment window, used when the shop names none */
    static final String BANK_NUMBER = "8720123456";
    static final String BANK_NAME = "PT Toko Contoh";
    static final int PAY_DAYS = 2;
    static final String COMPLAINT_PREFIX = "complainimage";

    /** unique_id -> order, in creation order */
    static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** view_uid -> complaint */
    static final Map<String, JSONObject> complaints = new LinkedHashMap<>();
    static int orderCount;

    interface Op {
        Object run(Store store, Call c) throws Exception;
    }

    /** The server runs every handler under the Store's lock. */
    static void route(ShopServer server, String path, Op op) {
        Store s = server.store;
        server.route(path, c -> op.run(s, c));
    }

    public static void register(ShopServer server) {
        orders.clear();
        complaints.clear();
        orderCount = 0;
        CartApi.register(server);
        route(server, "api/v3/order/checkout.php", OrderApi::checkout);
        route(server, "api/v3/order/checkout_service.php", OrderApi::checkoutService);
        route(server, "api/v3/order/view_checkout.php", (s, c) -> view(c, 0));
        route(server, "api/v3/order/view_detail_payment.php", (s, c) -> view(c, 1));
        route(server, "api/v3/order/view_check_payment.php", (s, c) -> view(c, 2));
        route(server, "api/v3/order/view_accepted_payment.php", (s, c) -> view(c, 3));
        route(server, "api/v3/order/view_detail.php", (s, c) -> view(c, 4));
        route(server, "api/v3/order/view_track.php", (s, c) -> view(c, 5));
        route(server, "api/v3/order/confirm_payment.php", OrderApi::confirmPayment);
        route(server, "api/v3/order/receive.php", OrderApi::receive);
        route(server, "api/v3/order/give_review.php", OrderApi::giveReview);
        route(server, "api/v3/order/upload_review_image.php", OrderApi::uploadReviewImage);
        route(server, "api/v3/order/give_complain.php", OrderApi::giveComplain);
        route(server, "api/v3/order/upload_complain_image.php", OrderApi::uploadComplainImage);
        // seller / admin side, used by tests and tries
        route(server, "standin/order_confirm", (s, c) -> sellerStep(s, c, "0", 1, "confirm_date"));
        route(server, "standin/order_reject", (s, c) -> sellerStep(s, c, "0", -1, "rejected_date"));
        route(server, "standin/order_cancel", (s, c) -> sellerStep(s, c, "12", -3, "cancel_date"));
        route(server, "standin/order_expire", (s, c) -> sellerStep(s, c, "1", -2, "cancel_date"));
        route(server, "standin/payment_accept", (s, c) -> sellerStep(s, c, "12", 2, "payment_accept_date"));
        route(server, "standin/order_send", (s, c) -> sellerStep(s, c, "2", 3, "send_date"));
        route(server, "standin/order_not_received", (s, c) -> sellerStep(s, c, "3", -4, "close_date"));
        route(server, "standin/track_add", OrderApi::trackAdd);
        route(server, "standin/order_list", OrderApi::orderList);
        route(server, "standin/set_auto_order", OrderApi::setAutoOrder);
    }

    /**
     * item/add_cart.php's work and reply: puts quantity more of the item in the user's cart for
     * its seller (ticked), or answers why not. Call it holding the Store's lock.
     */
    public static JSONObject addToCart(Store store, String userViewUid, String itemViewUid, int quantity) throws JSONException {
        return CartApi.add(store, userViewUid, itemViewUid, quantity);
    }

    /**
     * account/shopping_view.php's order[]: the user's orders, newest first (Order2 shape 7). Call
     * it holding the Store's lock.
     */
    public static JSONArray ordersOf(String userViewUid) throws JSONException {
        List<JSONObject> list = new ArrayList<>(orders.values());
        JSONArray out = new JSONArray();
        for (int n = list.size() - 1; n >= 0; n--) {
            JSONObject o = list.get(n);
            if (!o.getString("buyer").equals(userViewUid)) continue;
            out.put(pick(o, "unique_id", "creation_date", "order_no", "order_status", "supplier_icon", "supplier_name"));
        }
        return out;
    }

    // ---- envelope and small helpers ----

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", false);
    }

    static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", true).put("error_msg", message);
    }

    /** error_msg in Indonesian when hl names that language, otherwise in English */
    static JSONObject error(Call c, String english, String indonesian) throws JSONException {
        String hl = c.p("hl");
        return error(hl != null && hl.contains("Indonesia") ? indonesian : english);
    }

    static JSONObject loginError(Call c) throws JSONException {
        return error(c, "Please log in first", "Silakan masuk terlebih dahulu");
    }

    static String now() {
        return Store.now();
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC+7, as Store.now() */
    static String format(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        return f.format(date);
    }

    static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.opt(k) == null ? JSONObject.NULL : from.opt(k));
        return o;
    }

    /** the seller's shipping origin: province/city/district ids and names */
    static JSONObject origin(Store store, String sellerViewUid) throws JSONException {
        JSONObject shop = store.shop(sellerViewUid);
        return pick(shop == null ? new JSONObject() : shop,
                "province", "city", "district", "province_name", "city_name", "district_name");
    }

    /** the caller's own order, or null */
    private static JSONObject own(Call c) throws JSONException {
        String uid = c.userId();
        JSONObject o = c.p("unique_id") == null ? null : orders.get(c.p("unique_id"));
        return o != null && o.getString("buyer").equals(uid) ? o : null;
    }

    private static JSONObject notFound(Call c) throws JSONException {
        return c.userId() == null ? loginError(c) : error(c, "Order not found", "Pesanan tidak ditemukan");
    }

    // ---- creating orders ----

    /** a new order of the buyer at the seller, with every field the order screens read */
    private static JSONObject newOrder(Store store, String uid, String seller, int category) throws JSONException {
        JSONObject shop = store.shop(seller);
        JSONObject address = CartApi.address(store, uid);
        orderCount++;
        Date created = new Date();
        JSONObject o = new JSONObject();
        o.put("unique_id", store.newId());
        o.put("order_no", String.format("INV/%s/%04d", format(created).substring(0, 10).replace("-", ""), orderCount));
        o.put("buyer", uid);
        o.put("supplier_view_uid", seller);
        o.put("supplier_name", shop.opt("name"));
        o.put("supplier_icon", shop.opt("icon"));
        o.put("category", category);
        o.put("order_status", shop.optInt("auto_order") == 1 ? 1 : 0);
        o.put("creation_date", format(created));
        if (shop.optInt("auto_order") == 1) o.put("confirm_date", format(created));
        o.put("confirmation_code", confirmationCode());
        o.put("bca_account_number", shop.optString("bca_account_number", BANK_NUMBER));
        o.put("bca_account_name", shop.optString("bca_account_name", BANK_NAME));
        o.put("reject_day", PAY_DAYS);
        o.put("reject_date", format(new Date(created.getTime() + PAY_DAYS * 86400000L)));
        o.put("use_expedition", 0);
        o.put("expedition", "");
        o.put("service", "");
        o.put("waybill", "");
        o.put("note", "");
        for (String k : address.keySet()) o.put(k, address.get(k));
        o.put("review_flag", 0);
        o.put("reject_note", "");
        o.put("book_date", JSONObject.NULL);
        o.put("hour", 0);
        o.put("minute", 0);
        o.put("withdrawal_flag", 0);
        o.put("lines", new JSONArray());
        o.put("tracks", new JSONArray());
        o.put("payments", new JSONArray());
        return o;
    }

    /** a code from 101 to 999 that no open order (status 0 to 2) uses */
    private static int confirmationCode() throws JSONException {
        for (int n = 0; ; n++) {
            int code = 101 + (orderCount + n) % 899;
            boolean used = false;
            for (JSONObject o : orders.values()) {
                int s = o.getInt("order_status");
                if (s >= 0 && s <= 2 && o.getInt("confirmation_code") == code) used = true;
            }
            if (!used) return code;
        }
    }

    private static JSONObject line(JSONObject item, int quantity) throws JSONException {
        JSONObject l = new JSONObject();
        l.put("view_uid", item.getString("view_uid"));
        l.put("type", item.optInt("type"));
        l.put("title", item.optString("title"));
        l.put("image", item.optString("image"));
        l.put("currency", item.optString("currency"));
        l.put("price", item.optInt("price"));
        l.put("quantity", quantity);
        l.put("weight", item.optInt("weight"));
        return l;
    }

    /** fills the money fields from the lines and the freight, and keeps the order */
    private static JSONObject place(Store store, JSONObject o, int freight) throws JSONException {
        JSONArray lines = o.getJSONArray("lines");
        int subtotal = 0;
        for (int n = 0; n < lines.length(); n++) {
            JSONObject l = lines.getJSONObject(n);
            subtotal += l.getInt("price") * l.getInt("quantity");
            stock(store, l, -l.getInt("quantity"));
        }
        o.put("currency", lines.getJSONObject(0).getString("currency"));
        o.put("total_item", subtotal);
        o.put("freight_charge", freight);
        o.put("total_price", subtotal + freight + o.getInt("confirmation_code"));
        orders.put(o.getString("unique_id"), o);
        return ok().put("order", new JSONObject().put("unique_id", o.getString("unique_id")));
    }

    /** reserves (negative) or puts back (positive) stock of an item that limits quantity */
    private static void stock(Store store, JSONObject line, int change) throws JSONException {
        JSONObject item = store.item(line.getString("view_uid"));
        if (item != null && item.optInt("use_quantity") == 1) {
            item.put("quantity", item.optInt("quantity") + change);
        }
    }

    private static Object checkout(Store store, Call c) throws JSONException {
        String uid = c.userId();
        if (uid == null) return loginError(c);
        JSONArray cart = new JSONArray(c.p("cart") == null ? "[]" : c.p("cart"));
        String seller = null;
        List<JSONObject> items = new ArrayList<>();
        List<Integer> qtys = new ArrayList<>();
        int weight = 0;
        int subtotal = 0;
        int useExpedition = 0;
        for (int n = 0; n < cart.length(); n++) {
            JSONObject e = cart.getJSONObject(n);
            int qty = e.optInt("qty");
            if (qty <= 0) continue;
            JSONObject item = store.item(e.optString("view_uid"));
            if (item == null) return error(c, "Item not found", "Barang tidak ditemukan");
            if (seller == null) seller = item.getString("app_view_uid");
            if (!seller.equals(item.getString("app_view_uid"))) {
                return error(c, "Items of different shops cannot be ordered together",
                        "Barang dari toko berbeda tidak dapat dipesan bersama");
            }
            if (qty > CartApi.maxQty(item)) return error(c, "The quantity exceeds the stock", "Jumlah melebihi stok");
            if (cartRow(uid, seller, item.getString("view_uid")) == null) {
                return error(c, "The cart is empty", "Keranjang kosong");
            }
            items.add(item);
            qtys.add(qty);
            weight += qty * item.optInt("weight");
            subtotal += qty * item.optInt("price");
            if (item.optInt("use_expedition") == 1) useExpedition = 1;
        }
        if (items.isEmpty()) return error(c, "The cart is empty", "Keranjang kosong");
        JSONObject address = store.address(uid);
        if (address == null || address.isNull("district_name")) {
            return error(c, "Please fill in your shipping address", "Silakan isi alamat pengiriman");
        }
        int freight = 0;
        String courier = c.p("courier");
        String service = c.p("expedition_type");
        if (useExpedition == 1) {
            if (courier == null || service == null) {
                return error(c, "Please choose a courier and its service", "Silakan pilih kurir dan layanannya");
            }
            freight = store.freight(courier.toLowerCase(), service, origin(store, seller).optInt("district"),
                    address.optInt("district"), weight);
            if (freight < 0) return error(c, "This service is not available", "Layanan ini tidak tersedia");
        }
        if (c.p("total") != null && Long.parseLong(c.p("total").trim()) != subtotal + freight) {
            return error(c, "The price has changed, please reload", "Harga telah berubah, silakan muat ulang");
        }
        JSONObject o = newOrder(store, uid, seller, 0);
        if (useExpedition == 1) {
            o.put("use_expedition", 1);
            o.put("expedition", courier.toLowerCase());
            o.put("service", service);
        }
        o.put("note", c.p("note") == null ? "" : c.p("note"));
        for (int n = 0; n < items.size(); n++) {
            o.getJSONArray("lines").put(line(items.get(n), qtys.get(n)));
            CartApi.rows(uid, seller).remove(cartRow(uid, seller, items.get(n).getString("view_uid")));
        }
        return place(store, o, freight);
    }

    /** the user's ticked cart row of that item at that seller */
    private static JSONObject cartRow(String uid, String seller, String itemViewUid) throws JSONException {
        for (JSONObject row : CartApi.rows(uid, seller)) {
            if (row.getInt("checked") == 1 && row.getString("list_view_uid").equals(itemViewUid)) return row;
        }
        return null;
    }

    private static Object checkoutService(Store store, Call c) throws JSONException {
        String uid = c.userId();
        if (uid == null) return loginError(c);
        JSONObject item = c.p("item_view_uid") == null ? null : store.item(c.p("item_view_uid"));
        if (item == null) return error(c, "Item not found", "Barang tidak ditemukan");
        if (item.optInt("type") != 1 || item.optInt("purchasable") != 1) {
            return error(c, "This service cannot be booked", "Layanan ini tidak dapat dipesan");
        }
        if (c.p("date") == null || c.p("date").isEmpty()) return error(c, "Please choose a date", "Silakan pilih tanggal");
        JSONObject o = newOrder(store, uid, item.getString("app_view_uid"), 1);
        JSONObject user = store.user(uid);
        if (o.isNull("full_name")) o.put("full_name", user.opt("name"));
        if (o.isNull("phone_number")) o.put("phone_number", user.opt("phone"));
        o.put("book_date", c.p("date"));
        o.put("hour", c.i("hour", 0));
        o.put("minute", c.i("minute", 0));
        o.put("note", c.p("note") == null ? "" : c.p("note"));
        o.getJSONArray("lines").put(line(item, 1));
        return place(store, o, 0);
    }

    // ---- reading orders ----

    /** the Order2 shape idx (0 to 5) of an order */
    static JSONObject shape(JSONObject o, int idx) throws JSONException {
        switch (idx) {
            case 0:
                return pick(o, "unique_id", "bca_account_number", "bca_account_name", "reject_date", "total_price",
                        "confirmation_code", "reject_day", "currency", "category", "order_status");
            case 1:
                return pick(o, "unique_id", "total_price", "confirmation_code", "total_item", "freight_charge", "currency");
            case 2:
                return pick(o, "unique_id", "bca_account_number", "bca_account_name", "reject_date", "total_price",
                        "confirmation_code", "reject_day", "currency");
            case 3:
                return pick(o, "unique_id", "total_price", "currency", "order_no");
            case 4:
                JSONObject d = pick(o, "unique_id", "total_price", "currency", "order_no", "order_status", "supplier_icon",
                        "supplier_name", "supplier_view_uid");
                JSONArray lines = new JSONArray();
                JSONArray all = o.getJSONArray("lines");
                for (int n = 0; n < all.length(); n++) {
                    lines.put(pick(all.getJSONObject(n), "title", "image", "currency", "price", "quantity"));
                }
                d.put("lines", lines);
                JSONObject rest = pick(o, "note", "waybill", "province_name", "city_name", "district_name", "phone_number",
                        "full_name", "service", "expedition", "address", "review_flag", "reject_note", "book_date",
                        "hour", "minute", "category", "use_expedition");
                for (String k : rest.keySet()) d.put(k, rest.get(k));
                return d;
            default:
                return pick(o, "waybill", "service", "expedition", "tracks");
        }
    }

    private static Object view(Call c, int idx) throws JSONException {
        JSONObject o = own(c);
        if (o == null) return notFound(c);
        return ok().put("order", shape(o, idx));
    }

    // ---- buyer steps ----

    private static Object confirmPayment(Store store, Call c) throws JSONException {
        JSONObject o = own(c);
        if (o == null) return notFound(c);
        int status = o.getInt("order_status");
        if (status == 2) return ok();
        if (status != 1) return error(c, "This order cannot be paid now", "Pesanan ini tidak dapat dibayar sekarang");
        o.put("order_status", 2);
        o.put("payment_date", now());
        o.getJSONArray("payments").put(new JSONObject().put("user", o.getString("buyer"))
                .put("creation_date", now()).put("amount", o.getInt("total_price")).put("accepted", 0));
        return ok();
    }

    private static Object receive(Store store, Call c) throws JSONException {
        JSONObject o = own(c);
        if (o == null) return notFound(c);
        int status = o.getInt("order_status");
        if (status == 4) return ok().put("order", shape(o, 4));
        if (status != 3) return error(c, "This order cannot be received", "Pesanan ini tidak dapat diterima");
        o.put("order_status", 4);
        o.put("receive_date", now());
        o.put("review_flag", 1);
        JSONArray lines = o.getJSONArray("lines");
        for (int n = 0; n < lines.length(); n++) {
            JSONObject item = store.item(lines.getJSONObject(n).getString("view_uid"));
            if (item != null) item.put("sold", item.optInt("sold") + lines.getJSONObject(n).getInt("quantity"));
        }
        return ok().put("order", shape(o, 4));
    }

    private static Object giveReview(Store store, Call c) throws JSONException {
        JSONObject o = own(c);
        if (o == null) return notFound(c);
        if (o.getInt("review_flag") != 1) return error(c, "This order cannot be reviewed", "Pesanan ini tidak dapat diulas");
        int rating = c.i("rating", 0);
        if (rating < 1 || rating > 5) return error(c, "Please give a rating", "Silakan beri penilaian");
        JSONObject user = store.user(o.getString("buyer"));
        JSONObject r = new JSONObject();
        r.put("photo", user.isNull("photo") ? Store.DEFAULT_PHOTO : user.getString("photo"));
        r.put("name", user.isNull("name") ? user.optString("username") : user.getString("name"));
        r.put("comment", c.p("note") == null ? "" : c.p("note"));
        r.put("rating", rating);
        for (int n = 0; n < 5; n++) r.put(slot(n), JSONObject.NULL);
        r.put("creation_date", now());
        r.put("user_view_uid", o.getString("buyer"));
        r.put("order_unique_id", o.getString("unique_id"));
        // the same review object goes to every item of the order, so its images reach them all
        List<String> done = new ArrayList<>();
        JSONArray lines = o.getJSONArray("lines");
        for (int n = 0; n < lines.length(); n++) {
            String id = lines.getJSONObject(n).getString("view_uid");
            JSONObject item = store.item(id);
            if (item == null || done.contains(id)) continue;
            done.add(id);
            if (item.optJSONArray("reviews") == null) item.put("reviews", new JSONArray());
            item.getJSONArray("reviews").put(r);
        }
        o.put("review", r);
        o.put("review_flag", 0);
        return ok();
    }

    /** image slot key of a position 0..4 */
    static String slot(int position) {
        return position == 0 ? "image" : "image" + (position + 1);
    }

    /** the bytes of a Base64 image upload when they are a PNG, JPEG, GIF or WebP picture, else null */
    static byte[] image(String base64) {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        boolean gif = b.length > 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8';
        boolean webp = b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P';
        return Store.isPng(b) || Store.isJpeg(b) || gif || webp ? b : null;
    }

    /** stores an uploaded image into slot position of target */
    private static Object putImage(Store store, Call c, JSONObject target, String prefix) throws JSONException {
        int position = c.i("position", -1);
        if (position < 0 || position > 4) return error(c, "Wrong image position", "Posisi gambar salah");
        byte[] bytes = c.p("image") == null ? null : image(c.p("image"));
        if (bytes == null) return error(c, "The file is not an image", "Berkas bukan gambar");
        target.put(slot(position), store.saveImage(prefix, bytes));
        return ok();
    }

    private static Object uploadReviewImage(Store store, Call c) throws JSONException {
        JSONObject o = own(c);
        if (o == null) return notFound(c);
        if (o.optJSONObject("review") == null) return error(c, "Review not found", "Ulasan tidak ditemukan");
        return putImage(store, c, o.getJSONObject("review"), "reviewimage");
    }

    private static Object giveComplain(Store store, Call c) throws JSONException {
        JSONObject o = own(c);
        if (o == null) return notFound(c);
        if (o.getInt("order_status") == 1) {
            return error(c, "This order cannot be complained about now", "Pesanan ini belum dapat dikomplain");
        }
        String note = c.p("note");
        if (note == null || note.trim().isEmpty()) return error(c, "Please write your complaint", "Silakan tulis komplain Anda");
        JSONObject k = new JSONObject();
        k.put("view_uid", store.newId());
        k.put("unique_id", o.getString("unique_id"));
        k.put("user_view_uid", o.getString("buyer"));
        k.put("note", note);
        k.put("creation_date", now());
        k.put("status", "open");
        for (int n = 0; n < 5; n++) k.put(slot(n), JSONObject.NULL);
        complaints.put(k.getString("view_uid"), k);
        return ok().put("view_uid", k.getString("view_uid"));
    }

    private static Object uploadComplainImage(Store store, Call c) throws JSONException {
        JSONObject o = own(c);
        if (o == null) return notFound(c);
        JSONObject k = c.p("view_uid") == null ? null : complaints.get(c.p("view_uid"));
        if (k == null || !k.getString("unique_id").equals(o.getString("unique_id"))) {
            return error(c, "Complaint not found", "Komplain tidak ditemukan");
        }
        return putImage(store, c, k, COMPLAINT_PREFIX);
    }

    // ---- seller / admin side (standin/) ----

    /**
     * Moves an order whose status is one of the digits in from to status to, stamping dateKey.
     * reject_note (reject, cancel, not received), waybill and courier (send) are taken when given.
     */
    private static Object sellerStep(Store store, Call c, String from, int to, String dateKey) throws JSONException {
        JSONObject o = c.p("unique_id") == null ? null : orders.get(c.p("unique_id"));
        if (o == null) return error("Order not found");
        int status = o.getInt("order_status");
        if (status < 0 || !from.contains(String.valueOf(status))) {
            return error("Order status is " + status);
        }
        if (to == 3 && o.getInt("use_expedition") == 1) {
            if (c.p("waybill") == null || c.p("waybill").isEmpty()) return error("waybill is required");
        }
        if (c.p("waybill") != null) o.put("waybill", c.p("waybill"));
        if (c.p("courier") != null) o.put("expedition", c.p("courier"));
        if (c.p("reject_note") != null) o.put("reject_note", c.p("reject_note"));
        if (to == 2) {
            JSONArray payments = o.getJSONArray("payments");
            if (payments.length() == 0) {
                payments.put(new JSONObject().put("user", o.getString("buyer")).put("creation_date", now())
                        .put("amount", o.getInt("total_price")));
            }
            payments.getJSONObject(payments.length() - 1).put("accepted", 1);
        }
        if (to == -1 || to == -2 || to == -3) {
            JSONArray lines = o.getJSONArray("lines");
            for (int n = 0; n < lines.length(); n++) stock(store, lines.getJSONObject(n), lines.getJSONObject(n).getInt("quantity"));
        }
        o.put("order_status", to);
        o.put(dateKey, now());
        return ok().put("order", o);
    }

    private static Object trackAdd(Store store, Call c) throws JSONException {
        JSONObject o = c.p("unique_id") == null ? null : orders.get(c.p("unique_id"));
        if (o == null) return error("Order not found");
        String[] at = now().split(" ");
        o.getJSONArray("tracks").put(new JSONObject()
                .put("manifest_description", c.p("description") == null ? "" : c.p("description"))
                .put("manifest_date", c.p("date") == null ? at[0] : c.p("date"))
                .put("manifest_time", c.p("time") == null ? at[1].substring(0, 5) : c.p("time")));
        return ok().put("order", o);
    }

    /** a shop's auto_order: 1 puts its new orders at status 1 (confirmed) at once */
    private static Object setAutoOrder(Store store, Call c) throws JSONException {
        JSONObject shop = store.shop(c.p("view_uid"));
        if (shop == null) return error("Shop not found");
        shop.put("auto_order", c.i("flag", 0));
        return ok().put("auto_order", shop.getInt("auto_order"));
    }

    /** every order with all it keeps (optionally of one seller or one status), and its complaints */
    private static Object orderList(Store store, Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : orders.values()) {
            if (c.p("supplier_view_uid") != null && !c.p("supplier_view_uid").equals(o.getString("supplier_view_uid"))) continue;
            if (c.p("status") != null && c.i("status", 0) != o.getInt("order_status")) continue;
            JSONObject copy = new JSONObject(o.toString());
            JSONArray ks = new JSONArray();
            for (JSONObject k : complaints.values()) {
                if (k.getString("unique_id").equals(o.getString("unique_id"))) ks.put(k);
            }
            copy.put("complaints", ks);
            out.put(copy);
        }
        return ok().put("order", out);
    }

    private OrderApi() {
    }
}
