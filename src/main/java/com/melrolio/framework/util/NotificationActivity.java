/*
 * Activity that shows the layout named notification_activity, found by name at runtime;
 * MelrolioLocalPush uses it as the parent stack of its notification intent.
 */
package com.melrolio.framework.util;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int notification_activity = getResources().getIdentifier("notification_activity", "layout", getPackageName());
        setContentView(notification_activity);
    }
}
