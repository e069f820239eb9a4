/*
 * Exercises utility entry points against a running AppActivity and watches their effects through
 * Natives.calls, the activity's layout and ShadowLog. Deep links are sent both as VIEW broadcasts
 * and through MelrolioSchema.openUrl, and only well-formed ones may reach nativeUrlOpen.
 * WebviewUtil's close button is followed from its creation over a WebView through showing,
 * clicking and removal. exitApp, the splash's two finishing paths and MelrolioLog's level mask are
 * each checked on their own.
 */
package com.melrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.core.SplashActivity;
import com.melrolio.framework.util.MelrolioLog;
import com.melrolio.framework.util.MelrolioSchema;
import com.melrolio.framework.util.MelrolioUtil;
import com.melrolio.framework.util.WebviewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Deep links, the web view close button, exitApp, the splash and logging, with AppActivity started. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private AppActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Idling before the clear keeps start-up native calls out of every test's expectations.
        idle();
        Natives.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepLinksReachNativeWithTheirHostAndParameter() throws Exception {
        // The link goes through the manifest's receivers; its host becomes the first argument and
        // its id parameter the second.
        Natives.broadcast(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("td2ui://level?id=7")));
        Natives.broadcast(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("td2uien://shop")));
        MelrolioSchema.openUrl("td2ui://buy?id=gems");
        MelrolioSchema.openUrl("td2uien://goto?url=https://game.example/news");
        // Runs whatever the links posted to the main looper before the recorded calls are
        // compared.
        idle();
        // shop passes with an empty parameter, and goto carries its url parameter whole, including
        // its own scheme and path.
        assertEquals(Arrays.asList("nativeUrlOpen('level','7')", "nativeUrlOpen('shop','')",
                "nativeUrlOpen('buy','gems')", "nativeUrlOpen('goto','https://game.example/news')"), Natives.calls);

        Natives.calls.clear();
        // The rejected cases follow: a scheme that is not handled, td3ui, level with no query or
        // with name instead of id, and goto with id instead of url. None of them may reach native.
        Natives.broadcast(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://level?id=7")));
        MelrolioSchema.openUrl("td3ui://level?id=7");
        MelrolioSchema.openUrl("td2ui://level");
        MelrolioSchema.openUrl("td2ui://level?name=7");
        MelrolioSchema.openUrl("td2ui://goto?id=7");
        idle();
        assertTrue(Natives.calls.toString(), Natives.calls.isEmpty());
    }

    private Button closeButton() {
        // The newest view is the last child of the game layout; anything but a Button there yields
        // null.
        View top = activity.getLayout().getChildAt(activity.getLayout().getChildCount() - 1);
        return top instanceof Button ? (Button) top : null;
    }

    @Test
    public void theCloseButtonSitsOverTheWebViewAndClosesIt() {
        // A WebView is added first so that the button is created on top of it.
        activity.getLayout().addView(new WebView(activity));
        WebviewUtil.createCloseButton(5);
        idle();
        Button button = closeButton();
        assertEquals(View.INVISIBLE, button.getVisibility());
        int settleClose = activity.getResources().getIdentifier("settle_close", "mipmap", activity.getPackageName());
        assertEquals(settleClose, shadowOf((BitmapDrawable) button.getBackground()).getCreatedFromResId());
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // The button is a square whose side is 8% of the screen width, placed 8 px from the right
        // edge with a top margin equal to the argument. On a 1000 x 600 screen the side is 80, so
        // the margins are left 912, top 5, right 8 and bottom 515.
        int side = (int) (screen.x * 0.08);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(Arrays.asList(screen.x - side - 8, 5, 8, screen.y - 5 - side),
                Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));

        WebviewUtil.showCloseButton(true, 5);
        idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        assertEquals(Arrays.asList("nativeCloseWebview(5)"), Natives.calls);
        // Hiding removes the button from the layout rather than making it invisible.
        WebviewUtil.showCloseButton(false, 5);
        idle();
        assertEquals(null, closeButton());
    }

    @Test
    public void theButtonStaysWhileATargetIsOpenAndClosedTargetsFreeTheirSlot() {
        activity.getLayout().addView(new WebView(activity));
        WebviewUtil.createCloseButton(6);
        // While target 6 is still open, hiding leaves the button in place.
        WebviewUtil.showCloseButton(false, 6);
        idle();
        Button button = closeButton();
        assertTrue(button != null);
        // Once the target is closed, showing no longer makes the button visible, and the next hide
        // removes it.
        WebviewUtil.closeTarget(6);
        WebviewUtil.showCloseButton(true, 6);
        idle();
        assertEquals(View.INVISIBLE, button.getVisibility());
        WebviewUtil.showCloseButton(false, 6);
        idle();
        assertEquals(null, closeButton());
    }

    @Test
    public void exitAppFinishesTheGame() {
        MelrolioUtil.exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSplashIsFinishedByStopOrNotifySplashOffAndOnlyWhenShowing() {
        // With no splash showing, both calls must do nothing and must not throw.
        SplashActivity.stop();
        SplashActivity.notifySplashOff();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashActivity.stop();
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // notifySplashOff acts through the main looper, so an idle is needed before the check,
        // unlike stop. AppActivity must stay unfinished throughout.
        SplashActivity.notifySplashOff();
        idle();
        assertTrue(splash.isFinishing());
        assertFalse(activity.isFinishing());
    }

    private static List<Integer> loggedLevels(int mask) {
        // Cleared first so that only this pass's lines for the tag are counted.
        ShadowLog.reset();
        MelrolioLog.SetLogLevel(mask);
        MelrolioLog.e("e");
        MelrolioLog.w("w %d", 1);
        MelrolioLog.d("d");
        MelrolioLog.i("i");
        // Set back to NONE so that later logging starts switched off.
        MelrolioLog.SetLogLevel(MelrolioLog.LOG_LEVEL.NONE);
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MelrolioLog.TAG)) {
            levels.add(item.type);
        }
        return levels;
    }

    @Test
    public void theLogLevelMaskDecidesWhatIsLogged() {
        assertEquals(Arrays.asList(), loggedLevels(MelrolioLog.LOG_LEVEL.NONE));
        assertEquals(Arrays.asList(Log.ERROR, Log.WARN), loggedLevels(MelrolioLog.LOG_LEVEL.WARN));
        assertEquals(Arrays.asList(Log.ERROR, Log.WARN, Log.DEBUG, Log.INFO), loggedLevels(MelrolioLog.LOG_LEVEL.INFO));
        // The level is a bit mask, not a threshold: 0x4 alone lets through only d, while WARN
        // gives e and w, and INFO gives all four.
        assertEquals(Arrays.asList(Log.DEBUG), loggedLevels(0x4));
    }
}
