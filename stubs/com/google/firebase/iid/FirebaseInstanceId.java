// Stand-in for FirebaseInstanceId (com.google.firebase.iid.FirebaseInstanceId), written from this
// app's calls. The token is made once per install (random) and kept in the app's SharedPreferences
// (file "com.google.firebase.iid", key "token"); before FirebaseApp is set up it is kept in memory.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String memoryToken;

    /** getInstance(). */
    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** getToken(): never null. */
    public synchronized String getToken() {
        // Always answers at once with a random UUID, while Firebase's getToken() may return null
        // while the token is still being fetched.
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            if (memoryToken == null) {
                memoryToken = UUID.randomUUID().toString();
            }
            return memoryToken;
        }
        SharedPreferences prefs = app.applicationContext.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
