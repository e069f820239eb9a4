/*
 * Stand-in for the Facebook SDK's app events (an analytics service, not rebuilt here): the
 * activation is only logged.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
