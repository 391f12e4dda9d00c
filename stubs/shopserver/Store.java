// Stand-in for the shop server (https://shop.example/): the stand-in server's state, kept in
// memory and seeded at start from one data file (stubs/shopserver/seed.json).
package shopserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything the stand-in server knows. Records are org.json objects, handed out live (callers
 * may change them while holding this store's lock; every handler runs under it).
 */
public final class Store {
    /** Items per page of a list section (app/view.php page 1, app/view_list.php the next ones). */
    public static final int PAGE_SIZE = 4;
    /** Photo name given for a user with no photo where the app needs a string. */
    public static final String DEFAULT_PHOTO = "default.png";

    /** view_uid of the home shop (the app's R.string.app_view_uid). */
    public final String home;

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** token -> user view_uid */
    final Map<String, String> sessions = new HashMap<>();
    /** {firebase_token, user_view_uid (or null), appuid, firebase_type} */
    final List<JSONObject> devices = new ArrayList<>();
    /** user view_uid -> shipping address / payout account */
    final Map<String, JSONObject> addresses = new HashMap<>();
    final Map<String, JSONObject> shops = new LinkedHashMap<>();
    final Map<String, JSONObject> items = new LinkedHashMap<>();
    /** "<user view_uid> <item view_uid>" */
    final Set<String> likes = new HashSet<>();
    /** {view_uid, item_view_uid, parent (or null), type (0 user, 1 shop), author, comment, creation_date}, oldest first */
    final List<JSONObject> discussions = new ArrayList<>();
    /** {user_view_uid, app_view_uid, role (2 user, 1 shop), content, creation_date}, oldest first */
    final List<JSONObject> messages = new ArrayList<>();
    final Map<Integer, JSONObject> provinces = new LinkedHashMap<>();
    final Map<Integer, JSONObject> cities = new LinkedHashMap<>();
    final Map<Integer, JSONObject> districts = new LinkedHashMap<>();
    /** {code, name, services: [{service, description, etd, rates: [same city, same province, other]}]} */
    final List<JSONObject> couriers = new ArrayList<>();
    /** "<prefix>/<name>" -> uploaded bytes */
    final Map<String, byte[]> images = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    Store(String seedPath) {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
            home = seed.getString("home");
            load(seed);
        } catch (IOException e) {
            throw new UncheckedIOException("shop stand-in: cannot read seed " + seedPath, e);
        } catch (JSONException e) {
            throw new IllegalStateException("shop stand-in: bad seed " + seedPath, e);
        }
    }

    private void load(JSONObject seed) throws JSONException {
        for (JSONObject p : list(seed.getJSONArray("provinces"))) provinces.put(p.getInt("province_id"), p);
        for (JSONObject c : list(seed.getJSONArray("cities"))) cities.put(c.getInt("city_id"), c);
        for (JSONObject d : list(seed.getJSONArray("districts"))) districts.put(d.getInt("subdistrict_id"), d);
        couriers.addAll(list(seed.getJSONArray("couriers")));

        for (JSONObject u : list(seed.getJSONArray("users"))) {
            defaults(u, "name", "", "phone", "", "bio", null, "photo", null, "change_username", 0,
                    "password_updated", 0, "registered_app", home, "firebase_token", null);
            JSONObject a = (JSONObject) u.remove("address");
            users.put(u.getString("view_uid"), u);
            if (a != null) {
                setAddress(u.getString("view_uid"), a.getString("full_name"), a.getString("address"), a.getString("phone_number"),
                        a.getInt("province"), a.getInt("city"), a.getInt("district"));
                set(addresses.get(u.getString("view_uid")), "bank_account_name", a.isNull("bank_account_name") ? null : a.getString("bank_account_name"));
                set(addresses.get(u.getString("view_uid")), "bank_account_number", a.isNull("bank_account_number") ? null : a.getString("bank_account_number"));
            }
        }

        for (JSONObject s : list(seed.getJSONArray("shops"))) {
            defaults(s, "codename", s.getString("view_uid"), "icon", s.getString("view_uid") + ".png", "owner", null,
                    "header", 0, "navigation", 0, "color_custom", 0, "color_custom_flag", 0, "purchasable", true,
                    "auto_order", 0, "components", new JSONArray());
            // A paid plan: 0 for every shop until a test's standin/set_premium says otherwise.
            s.put("premium_flag", 0);
            putRegionNames(s);
            shops.put(s.getString("view_uid"), s);
        }

        Map<String, Integer> numbers = new HashMap<>();
        for (JSONObject it : list(seed.getJSONArray("items"))) {
            JSONObject shop = shops.get(it.getString("app_view_uid"));
            int number = numbers.getOrDefault(shop.getString("view_uid"), 0) + 1;
            numbers.put(shop.getString("view_uid"), number);
            defaults(it, "number", number, "content", "", "currency", "Rp", "category_id", 0, "sub_category_id", 0,
                    "price", 0, "purchasable", 0, "quantity", 0, "use_quantity", 0, "weight", 0, "use_expedition", 0,
                    "expedition", null, "share", it.getString("title"), "seen", 0, "sold", 0,
                    "working_hour", 0, "by_appointment", 0, "reviews", new JSONArray());
            for (String k : new String[] {"image", "image2", "image3", "image4", "image5"}) defaults(it, k, null);
            // "schedule": 7 x [open, start hour, start minute, end hour, end minute], day 1 first.
            JSONArray schedule = (JSONArray) it.remove("schedule");
            for (int d = 1; d <= 7; d++) {
                JSONArray day = schedule != null ? schedule.getJSONArray(d - 1) : new JSONArray("[0,0,0,0,0]");
                it.put("day_" + d, day.getInt(0));
                it.put("day" + d + "_start_hour", day.getInt(1));
                it.put("day" + d + "_start_minute", day.getInt(2));
                it.put("day" + d + "_end_hour", day.getInt(3));
                it.put("day" + d + "_end_minute", day.getInt(4));
            }
            // The item ships from its shop.
            for (String k : new String[] {"province", "city", "district", "province_name", "city_name", "district_name"}) {
                it.put(k, shop.get(k));
            }
            items.put(it.getString("view_uid"), it);
        }

        // A review (one per order) sits in its item's "reviews" array, oldest first, as
        // order/give_review.php puts it: photo, name, comment, rating, image..image5,
        // creation_date, user_view_uid, order_unique_id.
        for (JSONObject r : list(seed.getJSONArray("reviews"))) {
            JSONObject u = users.get(r.getString("user_view_uid"));
            defaults(r, "photo", u.isNull("photo") ? DEFAULT_PHOTO : u.getString("photo"), "name", u.getString("name"),
                    "comment", "", "order_unique_id", null);
            for (String k : new String[] {"image", "image2", "image3", "image4", "image5"}) defaults(r, k, null);
            items.get((String) r.remove("item_view_uid")).getJSONArray("reviews").put(r);
        }
        for (JSONObject d : list(seed.getJSONArray("discussions"))) {
            defaults(d, "parent", null, "type", 0);
            discussions.add(d);
        }
        messages.addAll(list(seed.getJSONArray("messages")));
        for (JSONObject l : list(seed.getJSONArray("likes"))) {
            likes.add(l.getString("user_view_uid") + " " + l.getString("item_view_uid"));
        }
    }

    // ---- users and sessions ----

    /** The user a session token names, or null for "-", null or an unknown token. */
    public synchronized JSONObject userByToken(String token) {
        String uid = token == null ? null : sessions.get(token);
        return uid == null ? null : users.get(uid);
    }

    public synchronized JSONObject user(String viewUid) {
        return viewUid == null ? null : users.get(viewUid);
    }

    /** The user with this email or username (either compared case-insensitively), or null. */
    public synchronized JSONObject userByLogin(String emailOrUsername) {
        if (emailOrUsername == null) return null;
        for (JSONObject u : users.values()) {
            if (emailOrUsername.equalsIgnoreCase(str(u, "email")) || emailOrUsername.equalsIgnoreCase(str(u, "username"))) return u;
        }
        return null;
    }

    synchronized JSONObject userByEmail(String email) {
        for (JSONObject u : users.values()) if (email.equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    synchronized JSONObject userByUsername(String username) {
        for (JSONObject u : users.values()) if (username.equalsIgnoreCase(str(u, "username"))) return u;
        return null;
    }

    synchronized JSONObject addUser(String name, String username, String email, String phone, String password, String appuid) {
        JSONObject u = obj("view_uid", newId(), "name", name, "username", username, "email", email, "phone", phone,
                "bio", null, "photo", null, "password", password, "change_username", 0, "password_updated", 0,
                "registered_app", appuid == null ? home : appuid, "firebase_token", null, "created_at", now());
        users.put(u.optString("view_uid"), u);
        return u;
    }

    /** Opens a new session for the user and returns its token. */
    public synchronized String newToken(String userViewUid) {
        String token = newId() + newId();
        sessions.put(token, userViewUid);
        return token;
    }

    /** Keeps the device's push token (firebase_token) for the user (or for nobody). */
    synchronized void device(String firebaseToken, String userViewUid, String appuid) {
        JSONObject d = null;
        for (JSONObject x : devices) if (firebaseToken.equals(x.optString("firebase_token"))) d = x;
        if (d == null) {
            d = obj("firebase_token", firebaseToken);
            devices.add(d);
        }
        set(d, "user_view_uid", userViewUid);
        set(d, "appuid", appuid);
        set(d, "firebase_type", 1);
        if (userViewUid != null) set(users.get(userViewUid), "firebase_token", firebaseToken);
    }

    // ---- addresses ----

    /** The user's shipping address (myuser/, account/shipment_*), or null if none was saved. */
    public synchronized JSONObject address(String userViewUid) {
        return addresses.get(userViewUid);
    }

    /** Saves the address fields (ids must be known districts nesting in their city/province). */
    synchronized JSONObject setAddress(String userViewUid, String fullName, String address, String phone, int province, int city, int district) {
        JSONObject a = addresses.get(userViewUid);
        if (a == null) {
            a = obj("bank_account_name", null, "bank_account_number", null);
            addresses.put(userViewUid, a);
        }
        set(a, "full_name", fullName);
        set(a, "address", address);
        set(a, "phone_number", phone);
        set(a, "province", province);
        set(a, "city", city);
        set(a, "district", district);
        putRegionNames(a);
        return a;
    }

    // ---- regions and shipping ----

    public synchronized JSONObject province(int id) {
        return provinces.get(id);
    }

    public synchronized JSONObject city(int id) {
        return cities.get(id);
    }

    public synchronized JSONObject district(int id) {
        return districts.get(id);
    }

    /** True when the district lies in the city and the city in the province. */
    synchronized boolean regionsNest(int province, int city, int district) {
        JSONObject d = districts.get(district), c = cities.get(city);
        return provinces.containsKey(province) && c != null && d != null
                && d.optInt("city_id") == city && c.optInt("province_id") == province;
    }

    /** Puts province_name/city_name/district_name for the record's province/city/district ids. */
    private void putRegionNames(JSONObject o) {
        JSONObject p = provinces.get(o.optInt("province")), c = cities.get(o.optInt("city")), d = districts.get(o.optInt("district"));
        set(o, "province_name", p == null ? null : p.optString("province"));
        set(o, "city_name", c == null ? null : c.optString("city_name"));
        set(o, "district_name", d == null ? null : d.optString("subdistrict_name"));
    }

    /** The courier record for a code (any case), or null. */
    public synchronized JSONObject courier(String code) {
        for (JSONObject c : couriers) if (c.optString("code").equalsIgnoreCase(code)) return c;
        return null;
    }

    /** The service record of a courier (service name compared exactly), or null. */
    public synchronized JSONObject courierService(String courierCode, String serviceCode) {
        JSONObject c = courier(courierCode);
        if (c == null) return null;
        for (JSONObject s : list(c.optJSONArray("services"))) if (s.optString("service").equals(serviceCode)) return s;
        return null;
    }

    /**
     * The freight charge from the seeded tariff: max(1, ceil(weight / 1000)) kg times the
     * service's rate for the zone (same city, same province, other). -1 when the courier, the
     * service or a district is unknown. rajaongkir/get_expedition_type quotes with it.
     */
    public synchronized int freight(String courierCode, String serviceCode, int originDistrictId, int destDistrictId, int weightGrams) {
        JSONObject s = courierService(courierCode, serviceCode);
        JSONObject o = districts.get(originDistrictId), d = districts.get(destDistrictId);
        if (s == null || o == null || d == null) return -1;
        int zone;
        if (o.optInt("city_id") == d.optInt("city_id")) {
            zone = 0;
        } else if (cities.get(o.optInt("city_id")).optInt("province_id") == cities.get(d.optInt("city_id")).optInt("province_id")) {
            zone = 1;
        } else {
            zone = 2;
        }
        int kg = Math.max(1, (weightGrams + 999) / 1000);
        return kg * s.optJSONArray("rates").optInt(zone);
    }

    // ---- shops and items ----

    /** The shop record (also its seller fields, auto_order, premium_flag, origin, components). */
    public synchronized JSONObject shop(String viewUid) {
        return viewUid == null ? null : shops.get(viewUid);
    }

    /** The item record: view_uid, app_view_uid, number, type, title, content, currency, price,
     *  weight, quantity (stock), use_quantity, use_expedition, purchasable, image..image5, origin,
     *  schedule keys, seen, sold, reviews ... */
    public synchronized JSONObject item(String viewUid) {
        return viewUid == null ? null : items.get(viewUid);
    }

    synchronized List<JSONObject> itemsOf(String shopViewUid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject it : items.values()) if (it.optString("app_view_uid").equals(shopViewUid)) out.add(it);
        return out;
    }

    // ---- images ----

    /**
     * Stores an uploaded image and returns its new file name, served back under
     * api/<prefix>/<name>.
     */
    public synchronized String saveImage(String prefix, byte[] bytes) {
        String name = newId() + (isJpeg(bytes) ? ".jpg" : ".png");
        images.put(prefix + "/" + name, bytes);
        return name;
    }

    /** The stored upload, or a plain solid-colour PNG for any other name; null for "" and "null". */
    synchronized byte[] image(String prefix, String name) {
        byte[] b = images.get(prefix + "/" + name);
        if (b != null) return b;
        if (name.isEmpty() || name.equals("null") || name.contains("/")) return null;
        return png(0x808080 | (name.hashCode() & 0x7f7f7f), 64, 64);
    }

    static boolean isJpeg(byte[] b) {
        return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff;
    }

    static boolean isPng(byte[] b) {
        return b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int rgb, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- ids, times and JSON helpers ----

    /** A new random, URL-safe id (16 lower-case letters and digits). */
    public synchronized String newId() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss" in UTC+7 (WIB). */
    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        return f.format(new Date());
    }

    /** A JSON object from key, value pairs; a null value is put as JSON null (the key stays). */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** o.put(k, v), with null put as JSON null. */
    public static void set(JSONObject o, String k, Object v) {
        try {
            o.put(k, v == null ? JSONObject.NULL : v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The string value, or null when missing or JSON null (optString would give "null"). */
    public static String str(JSONObject o, String k) {
        return o.isNull(k) ? null : o.optString(k);
    }

    /** The array's objects. */
    public static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private static void defaults(JSONObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!o.has((String) kv[i])) set(o, (String) kv[i], kv[i + 1]);
    }
}
