/*
 * Wraps the private preferences file "customjj", which holds the login flag and the user token.
 * Every instance opens the same file, so values written through one are seen by the others.
 * saveLoginToken sets both keys and commits them synchronously.
 */
package com.jalmenix.gkkdmedan.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    Context context;
    int mode = Context.MODE_PRIVATE;
    private static String TAG = SessionManager.class.getSimpleName();

    public SessionManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("customjj", mode);
        editor = prefs.edit();
    }

    public final void saveLoginToken(String userToken) {
        editor.putBoolean("isLoggedIn", true);
        editor.putString("userToken", userToken);
        editor.commit();
    }

    public final boolean isLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

    public final String getUserToken() {
        // Returns "-" rather than null when no token has been saved.
        return prefs.getString("userToken", "-");
    }

    public final boolean isPremium() {
        return prefs.getBoolean("layout_premium_flag", false);
    }

}
