/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): its dialogs and requests
 * need nothing set up, so starting it does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Empty here, whereas the SDK's sdkInitialize reads the app's Facebook settings.
     */
    public static void sdkInitialize(Context context) {
    }
}
