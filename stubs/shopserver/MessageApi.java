// Stand-in for the shop server (https://shop.example/): message/ endpoints, written from this
// app's calls and spec/server-api-1.md, and the seller-side calls under standin/ that tests use.
package shopserver;

import static shopserver.Call.error;
import static shopserver.Call.loginRequired;
import static shopserver.Store.obj;
import static shopserver.Store.set;
import static shopserver.Store.str;

import org.json.JSONArray;
import org.json.JSONObject;

final class MessageApi {
    private MessageApi() {
    }

    static void register(ShopServer s) {
        Store store = s.store;

        // ---- message/: the conversation of the token's user with a shop (to_view_uid) ----

        s.route("api/v3/message/get.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject shop = store.shop(c.p("to_view_uid") != null ? c.p("to_view_uid") : store.home);
            if (shop == null) return error("This shop was not found.");
            return obj("error", false, "message", conversation(store, uid, shop));
        });

        s.route("api/v3/message/send.php", c -> {
            String uid = c.userId();
            if (uid == null) return loginRequired();
            JSONObject shop = store.shop(c.p("to_view_uid") != null ? c.p("to_view_uid") : store.home);
            if (shop == null) return error("This shop was not found.");
            String input = c.p("input") == null ? "" : c.p("input").trim();
            if (input.isEmpty()) return error("Please write a message.");
            store.messages.add(obj("user_view_uid", uid, "app_view_uid", shop.optString("view_uid"), "role", 2,
                    "content", input, "creation_date", Store.now()));
            return obj("error", false, "message", conversation(store, uid, shop));
        });

        // ---- standin/: the seller's side, for tests and tries ----

        // The shop answers in its conversation with a user. Params: user_view_uid or username,
        // app_view_uid (default the home shop), input.
        s.route("standin/message_reply", c -> {
            JSONObject u = c.p("user_view_uid") != null ? store.user(c.p("user_view_uid")) : store.userByLogin(c.p("username"));
            if (u == null) return error("No such user.");
            JSONObject shop = store.shop(c.p("app_view_uid") != null ? c.p("app_view_uid") : store.home);
            if (shop == null) return error("This shop was not found.");
            String input = c.p("input") == null ? "" : c.p("input").trim();
            if (input.isEmpty()) return error("Please write a message.");
            store.messages.add(obj("user_view_uid", u.optString("view_uid"), "app_view_uid", shop.optString("view_uid"), "role", 1,
                    "content", input, "creation_date", Store.now()));
            return obj("error", false, "message", conversation(store, u.optString("view_uid"), shop));
        });

        // The shop that sells the item answers a top-level discussion. Params:
        // discussion_view_uid, comment.
        s.route("standin/discussion_reply", c -> {
            JSONObject parent = null;
            for (JSONObject d : store.discussions) {
                if (d.optString("view_uid").equals(c.p("discussion_view_uid")) && d.isNull("parent")) parent = d;
            }
            if (parent == null) return error("This discussion was not found.");
            String comment = c.p("comment") == null ? "" : c.p("comment").trim();
            if (comment.isEmpty()) return error("Please write your reply.");
            String id = store.newId();
            store.discussions.add(obj("view_uid", id, "item_view_uid", parent.optString("item_view_uid"),
                    "parent", parent.optString("view_uid"), "type", 1,
                    "author", store.item(parent.optString("item_view_uid")).optString("app_view_uid"),
                    "comment", comment, "creation_date", Store.now()));
            return obj("error", false, "view_uid", id);
        });

        // A shop's paid plan. Params: view_uid (shop), flag (0 or 1).
        s.route("standin/set_premium", c -> {
            JSONObject shop = store.shop(c.p("view_uid"));
            if (shop == null) return error("This shop was not found.");
            set(shop, "premium_flag", c.i("flag", 0));
            return obj("error", false, "premium_flag", shop.optInt("premium_flag"));
        });
    }

    /** The message object both message/ endpoints answer: the user's side first, newest message first. */
    static JSONObject conversation(Store store, String uid, JSONObject shop) {
        JSONObject u = store.user(uid);
        JSONArray messages = new JSONArray();
        for (int i = store.messages.size() - 1; i >= 0; i--) {
            JSONObject m = store.messages.get(i);
            if (m.optString("user_view_uid").equals(uid) && m.optString("app_view_uid").equals(shop.optString("view_uid"))) {
                messages.put(obj("content", str(m, "content"), "creation_date", str(m, "creation_date"), "role", m.optInt("role")));
            }
        }
        return obj("title", shop.optString("name"), "from_name", u.optString("name"),
                "from_image", u.isNull("photo") ? "" : u.optString("photo"), "from_type", 2,
                "to_name", shop.optString("name"), "to_image", shop.optString("icon"), "to_type", 1, "messages", messages);
    }
}
