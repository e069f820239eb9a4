/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): keeps the application
 * context that the SDK is started with.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext = null;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
