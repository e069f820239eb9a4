/*
 * Tests that MelrolioAccount.addAccount ties a type to a class named as a string, so that account
 * calls for that type reach an instance of it. The activity's create, results, pause, resume and
 * destroy reach it too. A shadow of PlatformType enables type 36 and passes every other type to
 * the real typeEnabled. The added instance writes to the static calls list, and each test checks
 * that list alongside Natives.calls. If the class cannot be loaded, every call does nothing, not
 * even a failure report to native. The After hook clears the added account.
 */
package com.melrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melrolio.framework.account.MelrolioAccount;
import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.platform.PlatformType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * An account added by class name and reached by reflection. Its type, Huawei (36), is enabled the
 * way a Huawei build's enable_huawei resource would enable it; this build ships no such resource.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DynamicAccountTest.HuaweiEnabled.class)
public class DynamicAccountTest {
    /**
     * Static because MelrolioAccount, not the test, creates the Recorder instance; cleared before
     * each test.
     */
    static final List<String> calls = new ArrayList<>();

    @Implements(PlatformType.class)
    public static class HuaweiEnabled {
        @Implementation
        protected static boolean typeEnabled(int type, Context context) {
            // Only 36 is forced on; other types keep the real method's answer.
            return type == PlatformType.HUAWEI || reflector(PlatformTypeReflector.class).typeEnabled(type, context);
        }
    }

    /**
     * The Direct method calls PlatformType's original typeEnabled, so the shadow can defer to it
     * without calling itself.
     */
    @ForType(PlatformType.class)
    interface PlatformTypeReflector {
        @Static
        @Direct
        boolean typeEnabled(int type, Context context);
    }

    /** The added account: records what reaches it; claims the request codes 4242 and 35001. */
    public static class Recorder {
        /**
         * Recorded first, when the activity is created.
         */
        public void onCreate(AppActivity activity) {
            calls.add("onCreate");
        }

        public void login(boolean force) {
            calls.add("login " + force);
        }

        public void share(String path, String title) {
            calls.add("share " + path + " " + title);
        }

        public void share(String url, String title, String description) {
            calls.add("share " + url + " " + title + " " + description);
        }

        public void inviteFriends(String message) {
            calls.add("invite " + message);
        }

        public boolean validRequestCode(int requestCode) {
            return requestCode == 4242 || requestCode == 35001;
        }

        public void authorizeCallback(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode + " " + resultCode);
        }

        public void onPause() {
            calls.add("pause");
        }

        public void onResume() {
            calls.add("resume");
        }

        public void onDestroy() {
            calls.add("destroy");
        }
    }

    @Before
    public void clear() {
        calls.clear();
        Natives.calls.clear();
    }

    @After
    public void removeAccount() {
        // Resets the added account after each test so later tests start without one.
        MelrolioAccount.addAccount(0, "");
    }

    @Test
    public void everyCallIsForwardedToTheAddedClass() {
        MelrolioAccount.addAccount(36, Recorder.class.getName());
        // Added before the activity is built so the forwarded onCreate and the first resume are
        // recorded.
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(MelrolioAccount.isEnabled(36));
        MelrolioAccount.login(36, true);
        MelrolioAccount.shareImage(36, "/sdcard/a.png", "title");
        MelrolioAccount.shareLink(36, "https://game.example", "title", "desc");
        MelrolioAccount.inviteFriends(36, "join");
        shadowOf(Looper.getMainLooper()).idle();
        app.get().onActivityResult(4242, Activity.RESULT_OK, null);
        // 4343 is claimed by no one, so no result entry appears for it.
        app.get().onActivityResult(4343, Activity.RESULT_OK, null);
        // Tried before Twitter: Twitter's share code goes to the added account alone.
        app.get().onActivityResult(35001, Activity.RESULT_OK, null);
        // Two pause and resume rounds, then stop and destroy; the account records no stop, and
        // destroy appears once.
        app.pause().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onCreate", "resume", "login true", "share /sdcard/a.png title",
                "share https://game.example title desc", "invite join", "result 4242 -1", "result 35001 -1",
                "pause", "resume", "pause", "destroy"), calls);
        // Only startup's call reaches native: the added account reports nothing there itself.
        assertEquals(Arrays.asList("nativeSetCurrentIAP(1001,'GooglePlay')"), Natives.calls);
    }

    @Test
    public void aMissingClassLeavesEveryCallDoingNothing() {
        // Unlike type 36 with nothing added, which reports failures, an unloadable class makes
        // login and shares report nothing at all.
        MelrolioAccount.addAccount(36, "com.melrolio.NoSuchAccount");
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        MelrolioAccount.login(36, true);
        MelrolioAccount.shareLink(36, "https://game.example", "title", "desc");
        MelrolioAccount.inviteFriends(36, "join");
        app.get().onActivityResult(4242, Activity.RESULT_OK, null);
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nativeSetCurrentIAP(1001,'GooglePlay')"), Natives.calls);
        assertTrue(calls.isEmpty());
    }
}
