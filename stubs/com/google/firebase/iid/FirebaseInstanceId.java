/*
 * Stand-in for Firebase's instance id (a push service, not rebuilt here): this install's token,
 * made once and kept in the app's shared preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance = null;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    static void init(Context context) {
        if (instance == null) {
            instance = new FirebaseInstanceId(context);
        }
    }

    /** Null before the token service has started. */
    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * A random id is made and stored at once, while Firebase's getToken may give null until a
     * token has come from its servers.
     */
    public String getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
