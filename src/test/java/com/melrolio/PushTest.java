/*
 * Checks local and remote push end to end under Robolectric. Local push is followed from
 * MelrolioLocalPush.setupLocalPush through the scheduled alarm to the notification its broadcast
 * shows, and clearLocalPush is checked to cancel the alarms. Remote push is driven by starting
 * MelrolioRemotePushGooglePlay, reading what it saved to shared preferences and told native, and
 * then starting AppActivity again.
 */
package com.melrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.util.MelrolioLocalPush;
import com.melrolio.framework.util.MelrolioRemotePushGooglePlay;
import com.melrolio.framework.util.NotificationActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Local push through the alarm and its broadcast, remote push through the token service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Idling before the clear lets start-up calls such as nativeSetCurrentIAP land first, so
        // no test counts them.
        idle();
        Natives.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theAlarmsBroadcastShowsTheTitleAndOpensTheGame() throws Exception {
        // Taken before scheduling, so a 60 s delay must put the trigger within 5 s of now + 60 000
        // ms.
        long now = System.currentTimeMillis();
        MelrolioLocalPush.setupLocalPush("Your troops are ready", 60);
        idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);

        // The alarm's PendingIntent is opened by hand and its intent delivered through the
        // manifest's receivers, as the alarm firing would do.
        Natives.broadcast(app, shadowOf(alarm.operation).getSavedIntent());
        Notification shown = notifications().get(0);
        assertEquals("Your troops are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("icon", "mipmap", app.getPackageName()),
                shown.getSmallIcon().getResId());
        // The notification opens a stack of intents, and both its first and its last entry must
        // start AppActivity.
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(AppActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        assertEquals(AppActivity.class.getName(), stack[0].getComponent().getClassName());

        // NotificationActivity is started on its own and must set exactly one view as its content.
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ViewGroup content = opened.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void clearLocalPushCancelsTheAlarmsAndAnIntentWithoutDataShowsNothing() {
        MelrolioLocalPush.setupLocalPush("Your troops are ready", 60);
        MelrolioLocalPush.setupLocalPush("The shop has new gems", 120);
        idle();
        // Two pending pushes keep two separate alarms, so the second does not replace the first.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        MelrolioLocalPush.clearLocalPush();
        idle();
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // The receiver is called directly with a bare intent that lacks the data setupLocalPush
        // attaches, and it must post nothing.
        new MelrolioLocalPush().onReceive(app, new Intent("android.media.action.DISPLAY_NOTIFICATION"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aRefreshedTokenIsSavedToldToNativeAndDeliveredAgainOnTheNextStart() {
        // create followed by startCommand with flags 0 and start id 1 runs the service once, which
        // is what produces the token.
        Robolectric.buildService(MelrolioRemotePushGooglePlay.class).create().startCommand(0, 1);
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // The defaults differ from the expected values, so a missing key fails the test: "" for
        // the token, 0 for the type and -1 for RemotePushDM.
        String token = prefs.getString("RemotePush", "");
        assertEquals(32, token.length());
        assertEquals(2, prefs.getInt("RemotePushType", 0));
        assertEquals(0, prefs.getInt("RemotePushDM", -1));
        assertEquals(Arrays.asList("nativeTokenChanged(2,0,'" + token + "')"), Natives.calls);

        // A second AppActivity start reads the saved token back. The calls now hold the service's
        // report, then the start's nativeSetCurrentIAP, then the same token again.
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        assertEquals(Arrays.asList("nativeTokenChanged(2,0,'" + token + "')", "nativeSetCurrentIAP(1001,'GooglePlay')",
                "nativeTokenChanged(2,0,'" + token + "')"), Natives.calls);
    }

    @Test
    public void withNoSavedTokenTheStartDeliversNone() {
        // Nothing is saved under RemotePush in this test, so the start reports only the IAP
        // channel.
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        assertEquals(Arrays.asList("nativeSetCurrentIAP(1001,'GooglePlay')"), Natives.calls);
    }
}
