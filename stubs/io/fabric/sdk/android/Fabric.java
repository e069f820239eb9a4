/*
 * Stand-in for Fabric, which starts the Twitter kit (a sign-in service, not rebuilt here): keeps
 * the kits it is started with so that they can be found by class.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton = null;

    private final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        // Each call replaces the kits given before, whereas Fabric is set up only on its first
        // call and keeps that set.
        singleton = new Fabric(new ArrayList<Object>(Arrays.asList(kits)));
        return singleton;
    }

    /** The started kit of that class, or null. */
    public static <T> T getKit(Class<T> kitClass) {
        if (singleton != null) {
            for (Object kit : singleton.kits) {
                if (kitClass.isInstance(kit)) {
                    return kitClass.cast(kit);
                }
            }
        }
        // Before with() this gives null, where Fabric throws IllegalStateException.
        return null;
    }
}
