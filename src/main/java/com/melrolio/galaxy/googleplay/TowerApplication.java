/*
 * Application subclass whose attachBaseContext override only passes the context to the parent
 * class and adds nothing.
 */
package com.melrolio.galaxy.googleplay;

import android.content.Context;

import com.melrolio.framework.core.MelrolioApplication;

public class TowerApplication extends MelrolioApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
