// Stand-in for the shop server (https://shop.example/): basic/, rajaongkir/, myuser/ and account/
// endpoints and the static pages, written from this app's calls and spec/server-api-1.md.
package shopserver;

import static shopserver.Call.error;
import static shopserver.Call.loginRequired;
import static shopserver.Call.ok;
import static shopserver.Store.obj;
import static shopserver.Store.set;
import static shopserver.Store.str;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class BasicApi {
    static final int MIN_PASSWORD = 6;
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private BasicApi() {
    }

    static void register(ShopServer s) {
        Store store = s.store;

        // ---- basic/ ----

        s.route("api/v3/basic/register.php", c -> {
            String name = trim(c.p("name")), username = trim(c.p("username")), email = trim(c.p("email"));
            String password = trim(c.p("password")), phone = trim(c.p("phone"));
            if (email.isEmpty() || password.isEmpty()) return error("Please fill in the email address and the password.");
            if (!email.matches(EMAIL)) return error("The email address is not valid.");
            if (store.userByEmail(email) != null) return error("This email address is already registered.");
            if (password.length() < MIN_PASSWORD) return error("The password must have at least " + MIN_PASSWORD + " characters.");
            if (username.isEmpty()) {
                String base = email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9_.]", "");
                username = base;
                for (int n = 2; store.userByUsername(username) != null; n++) username = base + n;
            } else if (store.userByUsername(username) != null) {
                return error("This username is already taken.");
            }
            JSONObject u = store.addUser(name.isEmpty() ? username : name, username, email, phone, password, c.p("appuid"));
            String uid = u.optString("view_uid");
            if (c.p("firebase_token") != null) store.device(c.p("firebase_token"), uid, c.p("appuid"));
            return obj("error", false, "token", store.newToken(uid));
        });

        s.route("api/v3/basic/login.php", c -> {
            String login = trim(c.p("email") != null ? c.p("email") : c.p("username"));
            String password = trim(c.p("password"));
            if (login.isEmpty() || password.isEmpty()) return error("Please fill in the email address and the password.");
            JSONObject u = store.userByLogin(login);
            if (u == null || !password.equals(u.optString("password"))) return error("The email address or the password is wrong.");
            String uid = u.optString("view_uid");
            if (c.p("firebase_token") != null) store.device(c.p("firebase_token"), uid, c.p("appuid"));
            return obj("error", false, "token", store.newToken(uid));
        });

        s.route("api/v3/basic/firebase_refresh_token.php", c -> {
            if (c.p("firebase_token") == null) return error("No push token given.");
            store.device(c.p("firebase_token"), c.userId(), c.p("appuid"));
            return ok();
        });

        // standin/: for tests and tries, whom a device's push token is kept for. Params: firebase_token.
        s.route("standin/device", c -> {
            for (JSONObject d : store.devices) {
                if (d.optString("firebase_token").equals(c.p("firebase_token"))) {
                    JSONObject u = d.isNull("user_view_uid") ? null : store.user(d.optString("user_view_uid"));
                    return obj("error", false, "username", u == null ? null : str(u, "username"), "appuid", str(d, "appuid"));
                }
            }
            return error("No such device.");
        });

        // ---- rajaongkir/ ----

        s.route("api/v3/rajaongkir/get_province.php", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : sorted(store.provinces.values(), "province")) {
                out.put(obj("province_id", p.optInt("province_id"), "province", p.optString("province")));
            }
            return obj("error", false, "province", out);
        });

        s.route("api/v3/rajaongkir/get_city.php", c -> {
            int province = c.i("province", -1);
            List<JSONObject> of = new ArrayList<>();
            for (JSONObject x : store.cities.values()) if (x.optInt("province_id") == province) of.add(x);
            JSONArray out = new JSONArray();
            for (JSONObject x : sorted(of, "city_name")) {
                out.put(obj("city_id", x.optInt("city_id"), "province_id", province, "type", x.optString("type"), "city_name", x.optString("city_name")));
            }
            return obj("error", false, "city", out);
        });

        s.route("api/v3/rajaongkir/get_district.php", c -> {
            int city = c.i("city", -1);
            List<JSONObject> of = new ArrayList<>();
            for (JSONObject x : store.districts.values()) if (x.optInt("city_id") == city) of.add(x);
            JSONArray out = new JSONArray();
            for (JSONObject x : sorted(of, "subdistrict_name")) {
                out.put(obj("subdistrict_id", x.optInt("subdistrict_id"), "city_id", city, "subdistrict_name", x.optString("subdistrict_name")));
            }
            return obj("error", false, "district", out);
        });

        s.route("api/v3/rajaongkir/get_expedition.php", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject x : store.couriers) out.put(obj("expedition_name", x.optString("code")));
            return obj("error", false, "expedition", out);
        });

        s.route("api/v3/rajaongkir/get_expedition_type.php", c -> {
            JSONObject courier = store.courier(c.p("courier"));
            if (courier == null) return error("Unknown courier.");
            int origin = c.i("origin", -1), destination = c.i("destination", -1), weight = c.i("weight", 0);
            if (store.district(origin) == null) return error("The origin of this item is not known.");
            if (store.district(destination) == null) return error("Please choose the district of your address.");
            JSONArray costs = new JSONArray();
            for (JSONObject sv : Store.list(courier.optJSONArray("services"))) {
                String service = sv.optString("service");
                int value = store.freight(courier.optString("code"), service, origin, destination, weight);
                JSONArray cost = new JSONArray().put(obj("value", value, "etd", sv.optString("etd"), "note", ""));
                costs.put(obj("service", service, "description", sv.optString("description"), "cost", cost));
            }
            JSONArray out = new JSONArray().put(obj("code", courier.optString("code"), "name", courier.optString("name"), "costs", costs));
            return obj("error", false, "expedition_type", out);
        });

        // ---- myuser/ ----

        s.route("api/v3/myuser/view_address.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            return obj("error", false, "user_address", addressView(store, uid, false));
        });

        s.route("api/v3/myuser/update_address.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject refused = saveAddress(store, uid, c, c.p("address"));
            return refused != null ? refused : ok();
        });

        // ---- account/ ----

        s.route("api/v3/account/profile.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject u = store.user(uid);
            JSONArray apps = new JSONArray();
            for (JSONObject shop : store.shops.values()) {
                if (uid.equals(str(shop, "owner"))) {
                    apps.put(obj("view_uid", shop.optString("view_uid"), "name", shop.optString("name"), "icon", shop.optString("icon")));
                }
            }
            return obj("error", false, "profile", obj("photo", str(u, "photo"), "username", str(u, "username"),
                    "name", str(u, "name"), "bio", str(u, "bio"), "apps", apps));
        });

        s.route("api/v3/account/profile_view.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject u = store.user(uid);
            return obj("error", false, "account", obj("photo", str(u, "photo"), "username", str(u, "username"),
                    "name", str(u, "name"), "bio", str(u, "bio"), "email", str(u, "email"), "phone", str(u, "phone"),
                    "change_username", u.optInt("change_username")));
        });

        s.route("api/v3/account/profile_update.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject u = store.user(uid);
            String name = trim(c.p("name")), email = trim(c.p("email")), username = trim(c.p("username"));
            if (name.isEmpty() || email.isEmpty() || username.isEmpty()) return error("Please fill in the name, the email address and the username.");
            boolean newUsername = !username.equals(str(u, "username"));
            if (newUsername) {
                if (u.optInt("change_username") > 0) return error("The username can be changed only once.");
                JSONObject other = store.userByUsername(username);
                if (other != null && other != u) return error("This username is already taken.");
            }
            String oldEmail = str(u, "email");
            boolean newEmail = oldEmail == null || oldEmail.isEmpty();
            if (newEmail) {
                if (!email.matches(EMAIL)) return error("The email address is not valid.");
                if (store.userByEmail(email) != null) return error("This email address is already registered.");
            } else if (!email.equalsIgnoreCase(oldEmail)) {
                return error("The email address cannot be changed.");
            }
            if (newUsername) {
                set(u, "username", username);
                set(u, "change_username", u.optInt("change_username") + 1);
            }
            if (newEmail) set(u, "email", email);
            set(u, "name", name);
            set(u, "phone", trim(c.p("phone")));
            set(u, "bio", trim(c.p("bio")));
            return obj("error", false, "account", obj("view_uid", uid, "name", name));
        });

        s.route("api/v3/account/upload_photo.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            if (!uid.equals(c.p("view_uid"))) return error("This photo is not for this account.");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(c.p("image") == null ? "" : c.p("image"));
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (!Store.isJpeg(bytes) && !Store.isPng(bytes)) return error("The image is not a JPEG or PNG picture.");
            String photo = store.saveImage("userphoto", bytes);
            set(store.user(uid), "photo", photo);
            return obj("error", false, "photo", photo);
        });

        s.route("api/v3/account/password_view.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            // Every account has a password, so the old one is always asked for (>= 1).
            return obj("error", false, "user_password", obj("updated", store.user(uid).optInt("password_updated") + 1));
        });

        s.route("api/v3/account/password_update.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject u = store.user(uid);
            String password = trim(c.p("new_password"));
            if (!u.optString("password").equals(c.p("old_password"))) return error("The old password is wrong.");
            if (password.length() < MIN_PASSWORD) return error("The password must have at least " + MIN_PASSWORD + " characters.");
            set(u, "password", password);
            set(u, "password_updated", u.optInt("password_updated") + 1);
            return ok();
        });

        s.route("api/v3/account/shipment_view.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            return obj("error", false, "user_address", addressView(store, uid, true));
        });

        s.route("api/v3/account/shipment_update.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject refused = saveAddress(store, uid, c, c.p("ads"));
            if (refused != null) return refused;
            set(store.address(uid), "bank_account_name", trim(c.p("bank_account_name")));
            set(store.address(uid), "bank_account_number", trim(c.p("bank_account_number")));
            return ok();
        });

        s.route("api/v3/account/shopping_view.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            return obj("error", false, "order", OrderApi.ordersOf(uid));
        });

        // ---- static pages ----

        Handler terms = c -> page("Terms of use", "<p>By using this shop you agree to buy and sell honestly, to pay for the orders you make"
                + " and to keep your account details to yourself.</p>");
        Handler privacy = c -> page("Privacy policy", "<p>We keep your name, email address, phone number and shipping address only to"
                + " deliver your orders and answer your messages. We do not sell them.</p>");
        Handler forgot = c -> {
            if (c.p("email") != null) {
                return page("Forgot password", "<p>If " + html(c.p("email")) + " belongs to an account, a link to set a new password"
                        + " has been sent to it.</p>");
            }
            return page("Forgot password", "<form method=\"post\"><p>Enter the email address of your account.</p>"
                    + "<input type=\"email\" name=\"email\"> <button type=\"submit\">Send</button></form>");
        };
        s.route("trm", terms);
        s.route("trm/", terms);
        s.route("pcy", privacy);
        s.route("pcy/", privacy);
        s.route("fgt", forgot);
        s.route("fgt/", forgot);
    }

    /** The user's address as myuser/view_address (and, with bank, account/shipment_view) returns it. */
    static JSONObject addressView(Store store, String uid, boolean bank) {
        JSONObject a = store.address(uid);
        JSONObject u = store.user(uid);
        JSONObject out = obj("full_name", a != null ? str(a, "full_name") : str(u, "name"),
                "address", a != null ? str(a, "address") : null,
                "phone_number", a != null ? str(a, "phone_number") : str(u, "phone"),
                "province", a != null ? a.optInt("province") : null,
                "city", a != null ? a.optInt("city") : null,
                "district", a != null ? a.optInt("district") : null,
                "province_name", a != null ? str(a, "province_name") : null,
                "city_name", a != null ? str(a, "city_name") : null,
                "district_name", a != null ? str(a, "district_name") : null);
        if (bank) {
            set(out, "bank_account_name", a != null ? str(a, "bank_account_name") : null);
            set(out, "bank_account_number", a != null ? str(a, "bank_account_number") : null);
        }
        return out;
    }

    /** Checks and saves the address form (myuser/update_address, account/shipment_update); a refusal or null. */
    private static JSONObject saveAddress(Store store, String uid, Call c, String address) {
        String fullName = trim(c.p("full_name")), phone = trim(c.p("phone_number"));
        address = trim(address);
        int province = c.i("province", -1), city = c.i("city", -1), district = c.i("district", -1);
        if (fullName.isEmpty()) return error("Please fill in the full name.");
        if (phone.isEmpty()) return error("Please fill in the phone number.");
        if (address.isEmpty()) return error("Please fill in the address.");
        if (store.province(province) == null) return error("Please choose the province.");
        if (store.city(city) == null) return error("Please choose the city.");
        if (store.district(district) == null) return error("Please choose the district.");
        if (!store.regionsNest(province, city, district)) return error("The district, city and province do not match.");
        store.setAddress(uid, fullName, address, phone, province, city, district);
        return null;
    }

    private static List<JSONObject> sorted(Iterable<JSONObject> records, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) out.add(r);
        out.sort(Comparator.comparing(r -> r.optString(key)));
        return out;
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
