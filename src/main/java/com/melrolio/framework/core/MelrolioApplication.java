/*
 * Keeps the running Application and its application context in static fields exposed through
 * getters. It also starts the Facebook SDK and app-event logging when the process is created.
 */
package com.melrolio.framework.core;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class MelrolioApplication extends Application {

    private static Application instance;
    private static Context context;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        context = getApplicationContext();
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    public static Context getContextObject() {
        return context;
    }

    public static Application getInstance(){
        return instance;
    }

    /**
     * Overwrites both statics, so whichever of this or onCreate runs last decides what the getters
     * return.
     */
    public static void setApplication(Application obj) {
        instance = obj;
        context = obj.getApplicationContext();
    }
}
