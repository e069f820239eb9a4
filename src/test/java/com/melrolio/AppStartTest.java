/*
 * Robolectric tests of startup as Android runs it. They check that TowerApplication is the running
 * application and MelrolioApplication's registered instance. Starting AppActivity must fill
 * MelrolioUtil's values, report the Google Play IAP to native and launch SplashActivity, which
 * finishes within two seconds. A second test covers how the device id is picked from a marker
 * file, the telephony id or ANDROID_ID.
 */
package com.melrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.core.MelrolioApplication;
import com.melrolio.framework.core.SplashActivity;
import com.melrolio.framework.util.MelrolioUtil;
import com.melrolio.galaxy.googleplay.TowerApplication;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The app as Android starts it: TowerApplication, then the launcher activity AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void clearNatives() {
        Natives.calls.clear();
    }

    @Test
    public void startsTheAppAndItsMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TowerApplication);
        assertSame(app, MelrolioApplication.getInstance());
        assertSame(app, MelrolioApplication.getContextObject());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Idling runs startup's posted work, including the IAP report checked below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.melrolio.galaxy.googleplay", MelrolioUtil.packageName());
        assertEquals("1.0.1", MelrolioUtil.appVersion());
        assertEquals("275", MelrolioUtil.buildVersion());
        assertEquals(activity.getFilesDir().getAbsolutePath(), MelrolioUtil.writablePath());
        assertEquals(activity.getApplicationInfo().dataDir, MelrolioUtil.dataPath());
        assertEquals(activity.getApplicationInfo().sourceDir, MelrolioUtil.appPath());
        assertEquals(Locale.getDefault().getLanguage(), MelrolioUtil.languange());
        assertEquals(Locale.getDefault().getCountry(), MelrolioUtil.region());
        assertEquals(Build.MODEL, MelrolioUtil.deviceName());
        assertEquals(Build.VERSION.RELEASE, MelrolioUtil.osVersion());
        // Only the length is fixed; the value depends on the ids the environment supplies.
        assertEquals(12, MelrolioUtil.deviceId().length());
        assertTrue(Natives.calls.contains("nativeSetCurrentIAP(1001,'GooglePlay')"));

        Intent splashIntent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(splashIntent);
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Advances the clock two seconds so the splash's delayed finish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    private static String startedDeviceId() {
        // Each new activity works the id out again, so each call sees the latest telephony and
        // settings values.
        Robolectric.buildActivity(AppActivity.class).setup();
        return MelrolioUtil.deviceId();
    }

    @Test
    public void deviceIdComesFromTheMarkerFileTelephonyOrAndroidId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reading the telephony id needs READ_PHONE_STATE.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        telephony.setDeviceId("356938035643809");
        assertEquals("356938035643809", startedDeviceId());

        telephony.setDeviceId("000000000000000");
        // An all-zero telephony id is not used; a fixed 18-character id is returned instead.
        assertEquals("010203040506070807", startedDeviceId());

        // A telephony id under 12 characters gives way to ANDROID_ID, padded with x.
        telephony.setDeviceId("12345");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        assertEquals("a1b2c3d4e5f6a7b8", startedDeviceId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // abc has 3 characters, so 9 x's pad it to 12.
        assertEquals("abcxxxxxxxxx", startedDeviceId());
        telephony.setDeviceId(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // With neither source available the id is 12 x's.
        assertEquals("xxxxxxxxxxxx", startedDeviceId());

        // With the marker file d/ipyah present, the id becomes test followed by 12 lowercase
        // letters or digits, new on every start.
        File marker = new File(app.getFilesDir(), "d/ipyah");
        assertTrue(marker.getParentFile().mkdirs() && marker.createNewFile());
        String testId = startedDeviceId();
        assertTrue(testId, testId.matches("test[0-9a-z]{12}"));
        assertNotEquals(testId, startedDeviceId());
    }
}
