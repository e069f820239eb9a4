/*
 * Lets Robolectric tests observe the game's native calls: each shadow class below replaces a
 * native* method of an app class with one that appends a formatted line to the shared calls list
 * through record. Tests clear calls in their setup, drive the app, then either compare calls
 * directly or use await, which keeps running the main looper until a given line appears. broadcast
 * delivers an intent the way the manifest routes it, so receivers run as they would on a device.
 */
package com.melrolio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.melrolio.framework.account.MelrolioAccount;
import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.platform.ChannelIABPlugin;
import com.melrolio.framework.util.MelrolioRemotePush;
import com.melrolio.framework.util.MelrolioSchema;
import com.melrolio.framework.util.WebviewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The game's native side as tests see it: every native call is recorded as one line. The shadows
 * are listed in robolectric.properties.
 */
public final class Natives {
    /**
     * Shared by every shadow and every test and never cleared here, so each test clears it in its
     * setup. It is synchronized so that adds from other threads and the contains check in await do
     * not race.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Records a call as name(arg,...), strings in single quotes: nativeLoginFailed(112). */
    static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Strings are quoted and everything else uses its toString:
            // record("nativeTokenChanged", 2, 0, "ab") gives nativeTokenChanged(2,0,'ab'). A null
            // String is not an instance of String, so it appears as null without quotes, and a
            // list prints as [a, b].
            line.append(i == 0 ? "" : ",").append(arg instanceof String ? "'" + arg + "'" : arg);
        }
        calls.add(line.append(')').toString());
    }

    /** Runs the main looper (the UI and GL queues) until the call is seen, for up to 10 s. */
    public static void await(String call) throws InterruptedException {
        // Polls every 10 ms against a wall-clock deadline 10 000 ms away, and the sleep between
        // passes gives other threads time to post their results.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Idling runs everything already queued on the main looper, which is where posted
            // callbacks reach the shadows.
            shadowOf(Looper.getMainLooper()).idle();
            if (calls.contains(call)) {
                return;
            }
        }
        // Reached only on timeout; the check is repeated so that the failure message lists every
        // recorded call.
        assertTrue(call + " not in " + calls, calls.contains(call));
    }

    /**
     * Delivers a broadcast as Android does to the receivers the manifest declares for it: a new
     * receiver each. Robolectric's own delivery matches a manifest receiver on its actions alone.
     */
    public static void broadcast(Context context, Intent intent) throws ReflectiveOperationException {
        // Each matching receiver class is created anew through its no-arg constructor and called
        // directly, so matching follows PackageManager's full intent-filter rules, data included.
        // A receiver without such a constructor throws a ReflectiveOperationException.
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(context, intent);
        }
    }

    /**
     * Extends ShadowActivity so that AppActivity keeps Robolectric's activity behaviour while only
     * its static nativeSetCurrentIAP is replaced.
     */
    @Implements(AppActivity.class)
    public static class AppActivityNatives extends ShadowActivity {
        @Implementation
        protected static void nativeSetCurrentIAP(int channel, String channelName) {
            record("nativeSetCurrentIAP", channel, channelName);
        }
    }

    @Implements(MelrolioAccount.class)
    public static class AccountNatives {
        @Implementation
        protected static void nativeGetGCAccount(int type, String gcAccount, String gcToken, String nickName, String headImgUrl) {
            record("nativeGetGCAccount", type, gcAccount, gcToken, nickName, headImgUrl);
        }

        @Implementation
        protected static void nativeSetMySocialInfo(int type, String gcId, String gcName, String picture) {
            record("nativeSetMySocialInfo", type, gcId, gcName, picture);
        }

        @Implementation
        protected static void nativeSetFriendsSocialInfo(int type, ArrayList<String> params) {
            record("nativeSetFriendsSocialInfo", type, params);
        }

        @Implementation
        protected static void nativeLoginFailed(int type) {
            record("nativeLoginFailed", type);
        }

        @Implementation
        protected static void nativeShareResult(int type, boolean result) {
            record("nativeShareResult", type, result);
        }
    }

    @Implements(ChannelIABPlugin.class)
    public static class PurchaseNatives {
        @Implementation
        protected static void nativeOnPurchased(int type, String strJsonPurchaseInfo, String strSignature) {
            record("nativeOnPurchased", type, strJsonPurchaseInfo, strSignature);
        }

        @Implementation
        protected static void nativeOnFailed(int type, String strItemKey, String strInfo) {
            record("nativeOnFailed", type, strItemKey, strInfo);
        }
    }

    @Implements(MelrolioRemotePush.class)
    public static class PushNatives {
        @Implementation
        protected static void nativeTokenChanged(int type, int develop, String token) {
            record("nativeTokenChanged", type, develop, token);
        }
    }

    @Implements(MelrolioSchema.class)
    public static class SchemaNatives {
        @Implementation
        protected static void nativeUrlOpen(String host, String param) {
            record("nativeUrlOpen", host, param);
        }
    }

    @Implements(WebviewUtil.class)
    public static class WebviewNatives {
        @Implementation
        protected static void nativeCloseWebview(int targetNo) {
            record("nativeCloseWebview", targetNo);
        }
    }
}
