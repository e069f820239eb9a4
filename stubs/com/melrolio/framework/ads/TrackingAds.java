/*
 * Stand-in for the ad tracking service (not rebuilt here): the start call the game activity
 * makes; nothing is tracked.
 */
package com.melrolio.framework.ads;

import com.melrolio.framework.core.AppActivity;

public class TrackingAds {
    public void onCreate(AppActivity activity) {
    }
}
