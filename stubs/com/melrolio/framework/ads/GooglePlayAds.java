/*
 * Stand-in for the Google Play ads service (not rebuilt here): the lifecycle calls the game
 * activity makes; no ad is shown.
 */
package com.melrolio.framework.ads;

import com.melrolio.framework.core.AppActivity;

public class GooglePlayAds {
    public void onCreate(AppActivity activity) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
