/*
 * Robolectric tests that start AppActivity, call MelrolioAccount's static entry points for each
 * account type, and check what each call produced: the activity started for result and the native
 * calls recorded in Natives.calls. Each test answers a started request through the shadow
 * activity's receiveResult. It then idles the main looper so callbacks posted there run before the
 * assertions. startApp resets the Facebook token, the friend flag and the recorded calls. A test
 * calls it again to rebuild the activity after it changes stored preferences or the manifest.
 */
package com.melrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.melrolio.framework.account.MelrolioAccount;
import com.melrolio.framework.core.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

/** Login, share and invite per account type, from MelrolioAccount's entry points to native. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * Rebuilt on every startApp call; all started-activity checks read this instance's shadow.
     */
    private AppActivity activity;

    @Before
    public void startApp() {
        // Without this, a token left by an earlier test would let login skip its activity and
        // report at once.
        AccessToken.setCurrentAccessToken(null);
        // Friend lookups stay off unless a test turns them on; the first Facebook test sets 1 and
        // expects user_friends and a friends report.
        MelrolioAccount.setUseFriendFunc(0);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Idling lets startup run its posted work; clearing afterwards drops whatever startup
        // launched so tests see only their own requests.
        idle();
        shadowOf(activity).clearNextStartedActivities();
        // Startup reports to native too, for example nativeSetCurrentIAP, so the recorded calls
        // are cleared last.
        Natives.calls.clear();
    }

    private static void idle() {
        // Runs everything queued on the main looper so posted callbacks are recorded before an
        // assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the account started for result; fails when it started none. */
    private IntentForResult started(String action) {
        // Idling first lets a request that was posted rather than started directly reach the
        // shadow.
        idle();
        // Pops the matching plain-start entry as well, so later assertNull checks on
        // getNextStartedActivity see only newer starts.
        shadowOf(activity).getNextStartedActivity();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Comparing with null when nothing was started fails with the expected action in the
        // message instead of a NullPointerException.
        assertEquals(action, started == null ? null : started.intent.getAction());
        return started;
    }

    private void answer(IntentForResult request, int resultCode, Intent data) {
        // Delivers the result as if the started activity returned it; the idle that follows lets
        // the account's native report run.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idle();
    }

    private String image(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // A real 4x4 PNG, so shares that decode the image succeed.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void facebookLoginReportsAccountProfileAndFriends() throws Exception {
        // Binding port 0 picks a free port; the Graph requests made by login are answered here.
        HttpServer graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A query starting with access_token=tok2 gets Cy's profile without a picture; any
            // other request for /me gets Ann with a picture, and other paths get a single friend,
            // Bo.
            String body = exchange.getRequestURI().getQuery().startsWith("access_token=tok2") ? "{\"id\":\"43\",\"name\":\"Cy\"}"
                    : path.equals("/me")
                    ? "{\"id\":\"42\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"http://pic/ann\"}}}"
                    : "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\",\"picture\":{\"data\":{\"url\":\"http://pic/bo\"}}}]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Only /me and /42/friends answer 200, so the tok2 login's /me succeeds while its
            // friends request for user 43 gets 404.
            exchange.sendResponseHeaders(path.equals("/me") || path.equals("/42/friends") ? 200 : 404, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        graph.start();
        // The property carries the port actually bound, read back from the server.
        System.setProperty("facebook.graph.url", "http://127.0.0.1:" + graph.getAddress().getPort());
        try {
            // With friend functions on, the login request asks for user_friends as well as
            // public_profile.
            MelrolioAccount.setUseFriendFunc(1);
            MelrolioAccount.login(112, true);
            IntentForResult login = started("com.facebook.LOGIN");
            assertEquals(Arrays.asList("public_profile", "user_friends"), login.intent.getStringArrayListExtra("permissions"));
            // Only public_profile is granted, yet the friends report below still arrives.
            answer(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("user_id", "42")
                    .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList("public_profile"))));

            // These results come back over HTTP, so they are awaited rather than checked straight
            // after answer; both id fields carry the user id 42.
            Natives.await("nativeGetGCAccount(112,'42','42','','')");
            Natives.await("nativeSetMySocialInfo(112,'42','Ann','http://pic/ann')");
            Natives.await("nativeSetFriendsSocialInfo(112,[7, Bo, http://pic/bo])");

            // A profile with no picture is still reported; a failed friends request reports nothing.
            MelrolioAccount.login(112, true);
            // Token tok2 for user 43 with no permissions granted.
            answer(started("com.facebook.LOGIN"), Activity.RESULT_OK, new Intent().putExtra("access_token", "tok2")
                    .putExtra("user_id", "43").putStringArrayListExtra("permissions", new ArrayList<>()));
            Natives.await("nativeSetMySocialInfo(112,'43','Cy','')");
            // Polls for up to 10 seconds, idling between tries, until the 404 is logged under the
            // Facebook tag; it asserts nothing and only lets the failed friends request finish
            // before the server stops.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && ShadowLog.getLogsForTag("Facebook").stream().noneMatch(log -> log.msg.contains("HTTP 404")); ) {
                Thread.sleep(10);
                idle();
            }
        } finally {
            // Stopping in finally frees the port even when an await fails.
            graph.stop(0);
        }
    }

    @Test
    public void facebookLoginFailsOnCancelOrErrorAndReusesAGrantedToken() {
        MelrolioAccount.login(112, false);
        // A cancel with no data and a cancel carrying an error each report one nativeLoginFailed.
        answer(started("com.facebook.LOGIN"), Activity.RESULT_CANCELED, null);
        MelrolioAccount.login(112, false);
        answer(started("com.facebook.LOGIN"), Activity.RESULT_CANCELED, new Intent().putExtra("error", "denied"));
        assertEquals(Arrays.asList("nativeLoginFailed(112)", "nativeLoginFailed(112)"), Natives.calls);

        Natives.calls.clear();
        // With a current token, a non-forced login reports the account at once and starts no
        // activity.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", Arrays.asList("public_profile")));
        MelrolioAccount.login(112, false);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("nativeGetGCAccount(112,'42','42','','')"), Natives.calls);

        // freshStart true ignores the granted token and opens the login activity again.
        MelrolioAccount.login(112, true);
        started("com.facebook.LOGIN");
    }

    @Test
    public void facebookSharesReportTheDialogsAnswer() throws Exception {
        MelrolioAccount.shareImage(112, image("shot.png"), "my score");
        // An OK answer with a post id reports success; the two cancels that follow, with and
        // without an error extra, each report failure.
        answer(started("com.facebook.SHARE"), Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        MelrolioAccount.shareLink(112, "http://game/pic.png", "title", "desc");
        IntentForResult link = started("com.facebook.SHARE");
        // The URL passed to shareLink travels as the share intent's data.
        assertEquals(Uri.parse("http://game/pic.png"), link.intent.getData());
        answer(link, Activity.RESULT_CANCELED, null);
        MelrolioAccount.shareLink(112, "http://game/pic.png", "title", "desc");
        answer(started("com.facebook.SHARE"), Activity.RESULT_CANCELED, new Intent().putExtra("error", "x"));

        File broken = new File(activity.getFilesDir(), "broken.png");
        Files.write(broken.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        // A file that fails to decode starts no dialog but still reports failure, the fourth entry
        // in the list below.
        MelrolioAccount.shareImage(112, broken.getPath(), "my score");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals(Arrays.asList("nativeShareResult(112,true)", "nativeShareResult(112,false)",
                "nativeShareResult(112,false)", "nativeShareResult(112,false)"), Natives.calls);
    }

    @Test
    public void facebookInviteReportsTheRecipients() {
        MelrolioAccount.inviteFriends(112, "come and play");
        IntentForResult request = started("com.facebook.GAME_REQUEST");
        assertEquals("come and play", request.intent.getStringExtra("message"));
        answer(request, Activity.RESULT_OK, new Intent().putExtra("request_id", "r1")
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList("7", "8"))));
        // Recipients reach native as friend entries holding only their ids, here 7 and 8; the
        // request id is not reported.
        assertEquals(Arrays.asList("nativeSetFriendsSocialInfo(112,[7, 8])"), Natives.calls);
    }

    @Test
    public void twitterLoginReportsTheSessionOrFails() {
        MelrolioAccount.login(35, false);
        // user_id is sent as a long and reaches native as '99' in both id fields, with the screen
        // name third.
        answer(started("com.twitter.sdk.android.AUTHORIZE"), Activity.RESULT_OK,
                new Intent().putExtra("user_id", 99L).putExtra("screen_name", "tweeter"));
        MelrolioAccount.login(35, false);
        answer(started("com.twitter.sdk.android.AUTHORIZE"), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("nativeGetGCAccount(35,'99','99','tweeter','')", "nativeLoginFailed(35)"),
                Natives.calls);
    }

    @Test
    public void twitterSharesGoThroughTheComposer() throws Exception {
        String path = image("tweet.png");
        MelrolioAccount.shareImage(35, path, "look");
        IntentForResult tweet = started(Intent.ACTION_SEND);
        // Image shares use request code 35002 and link shares 35001, so their results can be told
        // apart.
        assertEquals(35002, tweet.requestCode);
        assertEquals("look", tweet.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(path)), tweet.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // The first two bytes are 0xFF 0xD8, the JPEG start marker: the PNG written by image() was
        // rewritten as JPEG at the same path before the composer opened.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        answer(tweet, Activity.RESULT_OK, null);

        MelrolioAccount.shareLink(35, "https://game.example/play", "title", "desc");
        IntentForResult link = started(Intent.ACTION_SEND);
        assertEquals(35001, link.requestCode);
        // The text is title, a newline, the description, a space, then the URL.
        assertEquals("title\ndesc https://game.example/play", link.intent.getStringExtra(Intent.EXTRA_TEXT));
        answer(link, Activity.RESULT_CANCELED, null);

        // A string that is not a URL starts nothing and reports failure, the third entry.
        MelrolioAccount.shareLink(35, "not a link", "title", "desc");
        idle();
        assertEquals(Arrays.asList("nativeShareResult(35,true)", "nativeShareResult(35,false)",
                "nativeShareResult(35,false)"), Natives.calls);
    }

    private static Intent qqAnswer(String json) {
        // QQ answers are read from the JSON under the key_response extra.
        return new Intent().putExtra("key_response", json);
    }

    @Test
    public void qqLoginReportsAndCachesTheSession() {
        MelrolioAccount.login(6, false);
        answer(started("com.tencent.tauth.LOGIN"), Activity.RESULT_OK,
                qqAnswer("{\"openid\":\"oid\",\"access_token\":\"tok\",\"expires_in\":7200}"));
        // The open id and the access token fill the first two fields.
        assertEquals(Arrays.asList("nativeGetGCAccount(6,'oid','tok','','')"), Natives.calls);
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        assertEquals("oid", prefs.getString("QQ_OPEN_ID", ""));
        assertEquals("tok", prefs.getString("QQ_ACCESS_TOKEN", ""));
        // QQ_EXPIRE is an absolute time: expires_in 7200 seconds becomes now plus 7,200,000 ms,
        // less the few ms spent since the answer.
        long expiry = prefs.getLong("QQ_EXPIRE", 0) - ShadowSystem.currentTimeMillis();
        assertTrue(expiry > 7190000 && expiry <= 7200000);

        MelrolioAccount.login(6, false);
        // A response without access_token fails, as do a cancel and an OK answer that carries
        // key_error_code.
        answer(started("com.tencent.tauth.LOGIN"), Activity.RESULT_OK, qqAnswer("{\"openid\":\"oid\"}"));
        MelrolioAccount.login(6, false);
        answer(started("com.tencent.tauth.LOGIN"), Activity.RESULT_CANCELED, null);
        MelrolioAccount.login(6, false);
        answer(started("com.tencent.tauth.LOGIN"), Activity.RESULT_OK,
                new Intent().putExtra("key_error_code", 100030).putExtra("key_error_msg", "denied"));
        assertEquals(Arrays.asList("nativeGetGCAccount(6,'oid','tok','','')", "nativeLoginFailed(6)",
                "nativeLoginFailed(6)", "nativeLoginFailed(6)"), Natives.calls);
    }

    @Test
    public void qqRestoresACachedSessionWhileItHasNotExpired() {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Seeds a session that expires 90 seconds from now, then rebuilds the activity so the new
        // one starts with it stored.
        prefs.edit().putString("QQ_OPEN_ID", "oid").putString("QQ_ACCESS_TOKEN", "tok")
                .putLong("QQ_EXPIRE", ShadowSystem.currentTimeMillis() + 90000).commit();
        startApp();
        MelrolioAccount.login(6, false);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("nativeGetGCAccount(6,'oid','tok','','')"), Natives.calls);
        // A forced login ignores the cached session.
        MelrolioAccount.login(6, true);
        started("com.tencent.tauth.LOGIN");

        // An expiry 1 ms in the past makes even a non-forced login open the login activity.
        prefs.edit().putLong("QQ_EXPIRE", ShadowSystem.currentTimeMillis() - 1).commit();
        startApp();
        MelrolioAccount.login(6, false);
        started("com.tencent.tauth.LOGIN");
    }

    @Test
    public void qqStartsWithoutItsKeyInTheManifest() {
        // Removes qq_app_key from the manifest metadata before the restart; login must still
        // start.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("qq_app_key");
        startApp();
        MelrolioAccount.login(6, false);
        started("com.tencent.tauth.LOGIN");
    }

    @Test
    public void qqSharesReportCompletionOnly() {
        MelrolioAccount.shareLink(6, "https://game.example", "title", "desc");
        IntentForResult link = started("com.tencent.tauth.SHARE_TO_QQ");
        assertEquals("https://game.example", link.intent.getStringExtra("targetUrl"));
        // Shares always send Guardians as the app name here.
        assertEquals("Guardians", link.intent.getStringExtra("appName"));
        answer(link, Activity.RESULT_OK, qqAnswer("{}"));
        MelrolioAccount.shareImage(6, "/sdcard/shot.png", "desc");
        IntentForResult image = started("com.tencent.tauth.SHARE_TO_QQ");
        assertEquals("/sdcard/shot.png", image.intent.getStringExtra("imageLocalUrl"));
        answer(image, Activity.RESULT_CANCELED, null);
        MelrolioAccount.shareImage(6, "/sdcard/shot.png", "desc");
        // An OK result carrying error code -6 still counts as failure; only the OK answer without
        // an error code reported success.
        answer(started("com.tencent.tauth.SHARE_TO_QQ"), Activity.RESULT_OK,
                new Intent().putExtra("key_error_code", -6));
        assertEquals(Arrays.asList("nativeShareResult(6,true)", "nativeShareResult(6,false)",
                "nativeShareResult(6,false)"), Natives.calls);
    }

    @Test
    public void qqOldRequestCodeIsRoutedByItsResultCode() {
        // Request code 10100 serves both flows, so the result code decides: 11101 is handled as a
        // login and 10103 as a share.
        activity.onActivityResult(10100, 11101, qqAnswer("{\"openid\":\"o2\",\"access_token\":\"t2\",\"expires_in\":60}"));
        activity.onActivityResult(10100, 10103, qqAnswer("{}"));
        idle();
        assertEquals(Arrays.asList("nativeGetGCAccount(6,'o2','t2','','')", "nativeShareResult(6,true)"),
                Natives.calls);
    }

    @Test
    public void smsSharesALinkThroughTheComposerAndDoesNothingElse() throws Exception {
        // For type 99999, login, image share and invite start nothing and, as the last assertion
        // shows, call nothing in native.
        MelrolioAccount.login(99999, true);
        MelrolioAccount.shareImage(99999, image("sms.png"), "desc");
        MelrolioAccount.inviteFriends(99999, "join");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        MelrolioAccount.shareLink(99999, "https://game.example", "title", "desc");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // The body is the title and description joined by a space; the URL is left out.
        assertEquals("title desc", sms.getStringExtra("sms_body"));
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The activity stays open after the composer starts.
        assertFalse(activity.isFinishing());
        assertTrue(Natives.calls.isEmpty());
    }

    @Test
    public void aDisabledTypeFailsLoginAndShare() {
        MelrolioAccount.login(36, true);
        MelrolioAccount.shareImage(36, "/sdcard/shot.png", "desc");
        MelrolioAccount.shareLink(36, "https://game.example", "title", "desc");
        MelrolioAccount.inviteFriends(36, "join");
        idle();
        // Type 36 reports failure for login and both shares, but nothing for the invite.
        assertEquals(Arrays.asList("nativeLoginFailed(36)", "nativeShareResult(36,false)",
                "nativeShareResult(36,false)"), Natives.calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void isEnabledFollowsEachHandlersFlag() {
        assertTrue(MelrolioAccount.isEnabled(112));
        assertTrue(MelrolioAccount.isEnabled(35));
        assertTrue(MelrolioAccount.isEnabled(99999));
        // WeChat (5) and QQ (6) start disabled with their apps absent; 36 stays disabled
        // throughout.
        assertFalse(MelrolioAccount.isEnabled(5));
        assertFalse(MelrolioAccount.isEnabled(6));
        assertFalse(MelrolioAccount.isEnabled(36));

        for (String installed : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = installed;
            // Registers each app's package with a single signature.
            info.signatures = new Signature[] {new Signature("3082")};
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // A new activity works the flags out again, now with both packages present.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(MelrolioAccount.isEnabled(5));
        assertTrue(MelrolioAccount.isEnabled(6));
    }
}
