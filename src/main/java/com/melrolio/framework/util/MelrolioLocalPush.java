/*
 * Schedules local notifications with AlarmManager and shows them when the alarm's broadcast
 * arrives. setAlarm encodes the message text as Base64 and then URL encoding, and puts it in the
 * data URI of a DISPLAY_NOTIFICATION intent. It then sets a wake-up alarm and records the encoded
 * text in allPushs. onReceive decodes the text and posts a notification that opens AppActivity,
 * and cancelAllAlarm rebuilds each recorded intent to cancel it. onCreate must run first, because
 * the static entry points reach the instance and its activity through push.
 */
package com.melrolio.framework.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;
import android.util.Log;

import com.melrolio.framework.core.AppActivity;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

public class MelrolioLocalPush extends BroadcastReceiver {
    private AppActivity appActivity = null;
    /**
     * Set by onCreate; while it is null, setupLocalPush and clearLocalPush do nothing.
     */
    public static MelrolioLocalPush push = null;
    /**
     * Encoded message of each scheduled alarm, keyed by the map size at the moment it was
     * scheduled; cancelAllAlarm needs these strings to rebuild each matching PendingIntent.
     */
    private HashMap<Integer, String> allPushs = new HashMap<Integer, String>();
    private Object _lock = new Object();
    private int actionID;
    final String TAG = "MelrolioLocalPush";

    public void onCreate(AppActivity app) {
        appActivity = app;
        push = this;
    }

    /**
     * Uses only its context argument, never appActivity or allPushs, so it works on whatever
     * instance the system creates to deliver the broadcast.
     */
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            Log.d("MelrolioLocalPush", "unknown local push");
            return;
        }

        Intent notificationIntent = new Intent(context, AppActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(NotificationActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        Uri uri = intent.getData();
        String szData = uri.getQueryParameter("msg");
        String packageName  = context.getPackageName();
        // Resource looked up by name at runtime; the result is 0 if the app has no mipmap named
        // icon.
        int       app_icon  = context.getResources().getIdentifier ("icon",             "mipmap", packageName);
        String    alert_txt = "Guardians' message arrived!";

        // Undoes the encoding done in setAlarm: getQueryParameter has already URL-decoded the
        // value. Any decoding failure is swallowed and the default alert text is kept.
        try {
            szData = new String(Base64.decode(szData, Base64.DEFAULT));
            alert_txt = szData;
        } catch (IllegalArgumentException e) {
        }
        catch (Exception e) {
        }

        Log.d("MelrolioLocalPush", "local push " + alert_txt);
        // Request code 0 with FLAG_UPDATE_CURRENT, so every notification reuses one PendingIntent
        // for the same AppActivity intent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle("Guardians")
                .setContentText(alert_txt)
                .setTicker("Guardians Alert!")
                .setSmallIcon(app_icon)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so a new alert replaces any notification this receiver showed before.
        notificationManager.notify(0, notification);
    }

    public void setAlarm (String title, int sec) {
        int curId = allPushs.size();
        try {
            // Base64.DEFAULT appends a newline and may produce + / and =, so the result is
            // URL-encoded to survive as a query value; onReceive reverses both steps. A null title
            // throws here, is swallowed below, and nothing is scheduled.
            String szData = URLEncoder.encode(new String(Base64.encode(title.getBytes(), Base64.DEFAULT)));

            AlarmManager am = (AlarmManager) appActivity.getSystemService(Context.ALARM_SERVICE);

            Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            notificationIntent.addCategory("android.intent.category.DEFAULT");

            notificationIntent.setData(Uri.parse("guardians://push?msg=" + szData));
            // PendingIntents match on action, category and data, so two alarms with the same title
            // share one PendingIntent and the later set replaces the earlier alarm.
            PendingIntent pi = PendingIntent.getBroadcast(appActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar cal = Calendar.getInstance();
            // The trigger is now plus sec seconds of wall-clock time; a zero or negative sec gives
            // a past time, which AlarmManager fires at once.
            cal.add(Calendar.SECOND, sec);
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);

            allPushs.put(curId,szData);
        } catch (Exception e) {
            // On any failure allPushs is left unchanged.
            return;
        }
    }

    public void cancelAllAlarm() {
        Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        notificationIntent.addCategory("android.intent.category.DEFAULT");
        AlarmManager alarmManager = (AlarmManager) appActivity.getSystemService(Context.ALARM_SERVICE);
        // An alarm's intent is matched with its data, so each push set is cancelled by its own data.
        for (String szData : allPushs.values()) {
            notificationIntent.setData(Uri.parse("guardians://push?msg=" + szData));
            PendingIntent sender = PendingIntent.getBroadcast(appActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(sender);
        }
        // Emptied after cancelling, so a later call only cancels alarms set since this one.
        allPushs.clear();
    }

    public static void setupLocalPush(final String title, final int delay)
    {
        // setAlarm and cancelAllAlarm both run on the UI thread, so these entry points only touch
        // allPushs from that thread.
        if (push != null) {
            push.appActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    push.setAlarm(title, delay);
                }
            });
        }
    }

    public static void clearLocalPush()
    {
        if (push != null) {
            push.appActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    push.cancelAllAlarm();
                }
            });
        }
    }
}
