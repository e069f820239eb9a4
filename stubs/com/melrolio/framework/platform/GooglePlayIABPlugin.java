/*
 * Stand-in for the Google Play billing plugin (Google Play billing can't be had here). It claims
 * only its own request code and reports the result it is handed through ChannelIABPlugin:
 * purchased for RESULT_OK with purchase data and signature, failed otherwise. It never reports a
 * purchase by itself, and claims nothing once destroyed.
 */
package com.melrolio.framework.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrolio.framework.market.MarketType;

public class GooglePlayIABPlugin {
    public static final int REQUEST_CODE = 10001;
    public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String EXTRA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private boolean destroyed = false;

    /** MarketUtil builds the plugin with the game activity; billing here needs nothing of it. */
    public GooglePlayIABPlugin(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (destroyed || requestCode != REQUEST_CODE) {
            return false;
        }
        String purchaseData = data.getStringExtra(EXTRA_PURCHASE_DATA);
        String signature = data.getStringExtra(EXTRA_SIGNATURE);
        if (resultCode == Activity.RESULT_OK && purchaseData != null && signature != null) {
            ChannelIABPlugin.runNativeOnPurchased(MarketType.GooglePlay, purchaseData, signature);
        } else {
            ChannelIABPlugin.runNativeOnFailed(MarketType.GooglePlay, "", "purchase failed, result code " + resultCode);
        }
        return true;
    }

    public boolean handleActivityResult2(int requestCode, int resultCode) {
        if (destroyed || requestCode != REQUEST_CODE) {
            return false;
        }
        ChannelIABPlugin.runNativeOnFailed(MarketType.GooglePlay, "", "no purchase data, result code " + resultCode);
        return true;
    }

    public void onDestroy() {
        destroyed = true;
    }
}
