// Stand-in for the shop server (https://shop.example/): one request to the stand-in server.
package shopserver;

import java.util.Map;

import org.json.JSONObject;

/** The merged query-string and form-body parameters of one request (the body wins). */
public final class Call {
    public final ShopServer server;
    public final Store store;
    /** The path relative to the base, e.g. "api/v3/item/view.php". */
    public final String path;
    public final Map<String, String> params;

    Call(ShopServer server, String path, Map<String, String> params) {
        this.server = server;
        this.store = server.store;
        this.path = path;
        this.params = params;
    }

    /** The parameter, or null when absent. */
    public String p(String name) {
        return params.get(name);
    }

    /** The parameter as an int, or def when absent or not a number. */
    public int i(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The view_uid of the user the token parameter names, or null when missing or unknown. */
    public String userId() {
        JSONObject user = store.userByToken(p("token"));
        return user == null ? null : user.optString("view_uid");
    }

    /** {"error":true,"error_msg":msg} */
    public static JSONObject error(String msg) {
        return Store.obj("error", true, "error_msg", msg);
    }

    /** {"error":false} */
    public static JSONObject ok() {
        return Store.obj("error", false);
    }

    /** The refusal for a call that needs a logged-in user. */
    public static JSONObject loginRequired() {
        return error("Please log in first.");
    }
}
