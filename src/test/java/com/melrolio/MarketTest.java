/*
 * Robolectric tests of the market side, run against a freshly set-up AppActivity with startup's
 * native calls cleared. They cover this build's market and platform values and how MarketType and
 * PlatformType parse names. They check which account types are enabled and what intent opens the
 * store page. Last, they check how activity results are routed: request code 10001 goes to the
 * purchase plugin and other codes go on to the accounts.
 */
package com.melrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.market.MarketType;
import com.melrolio.framework.platform.MarketUtil;
import com.melrolio.framework.platform.PlatformType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Market facts, the store page and purchases, with AppActivity started. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * The controller is kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<AppActivity> app;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        Natives.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent purchase(String data, String signature) {
        // Either extra may be null, to test missing purchase data or signature.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void marketFactsComeFromTheResources() {
        assertEquals(MarketType.GooglePlay, MarketUtil.market());
        assertEquals(0, MarketUtil.platform());
        assertEquals(Collections.emptySet(), MarketUtil.sub_markets());
    }

    @Test
    public void marketAndPlatformNamesParseAsTheirCommentsSay() {
        for (int type : new int[] {1001, 1002, 1037, 1038, 1039, 5, 1040}) {
            // Upper-casing each name and parsing it back returns the same type, so parsing ignores
            // case.
            assertEquals(type, MarketType.parse(MarketType.name(type).toUpperCase()));
        }
        // An unknown name falls back to GooglePlay, while an unknown number such as 4 has an empty
        // name.
        assertEquals(MarketType.GooglePlay, MarketType.parse("somewhere"));
        assertEquals("", MarketType.name(4));

        // Several names share a type (uc and Aligames both give 13), case is ignored, and an
        // unknown name gives 0.
        assertEquals(Arrays.asList(5, 6, 13, 13, 16, 18, 35, 36, 112, 99999, 0),
                Arrays.asList(PlatformType.parse("wechat"), PlatformType.parse("QQ"), PlatformType.parse("uc"),
                        PlatformType.parse("Aligames"), PlatformType.parse("XIAOMI"), PlatformType.parse("p360"),
                        PlatformType.parse("Twitter"), PlatformType.parse("huawei"), PlatformType.parse("facebook"),
                        PlatformType.parse("sms"), PlatformType.parse("myspace")));

        Context context = RuntimeEnvironment.getApplication();
        for (int enabled : new int[] {112, 35, 5, 6, 99999}) {
            assertTrue(PlatformType.typeEnabled(enabled, context));
        }
        // These need enable_huawei, enable_aligames, enable_xiaomi and enable_360, which this build has not.
        for (int disabled : new int[] {36, 13, 16, 18, 7}) {
            assertFalse(PlatformType.typeEnabled(disabled, context));
        }
    }

    @Test
    public void gotoAppStoreOpensThisAppsStorePage() {
        MarketUtil.gotoAppStore();
        idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.melrolio.galaxy.googleplay"),
                store.getData());
        // The store page opens in a new task and stays out of recents.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, store.getFlags());
    }

    @Test
    public void purchaseResultsReachNativeThroughThePlugin() {
        AppActivity activity = app.get();
        activity.onActivityResult(10001, Activity.RESULT_OK, purchase("{\"productId\":\"gems\"}", "sig"));
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, purchase(null, null));
        activity.onActivityResult(10001, Activity.RESULT_OK, purchase("{\"productId\":\"gems\"}", null));
        // The three failures carry the result code: a cancel with null extras gives 0, OK without
        // a signature gives -1, and a cancel with no intent reports no purchase data.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertTrue("queued on the GL thread", Natives.calls.isEmpty());
        idle();
        assertEquals(Arrays.asList("nativeOnPurchased(1001,'{\"productId\":\"gems\"}','sig')",
                "nativeOnFailed(1001,'','purchase failed, result code 0')",
                "nativeOnFailed(1001,'','purchase failed, result code -1')",
                "nativeOnFailed(1001,'','no purchase data, result code 0')"), Natives.calls);
    }

    @Test
    public void otherRequestCodesGoOnToTheAccountsAndDestroyReachesThePlugin() {
        // 35001 is not a purchase code, so it passes to the accounts and Twitter reports a
        // successful share.
        app.get().onActivityResult(35001, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(Arrays.asList("nativeShareResult(35,true)"), Natives.calls);

        app.pause().stop().destroy();
        // After destroy the plugin declines 10001 and reports nothing, as the unchanged list
        // shows.
        assertFalse(MarketUtil.marketUtil.onActivityResult(10001, Activity.RESULT_OK, purchase("{}", "sig")));
        idle();
        assertEquals(Arrays.asList("nativeShareResult(35,true)"), Natives.calls);
    }
}
