/*
 * Keeps the remote-push device token in the app's shared preferences and passes it to native code
 * on the GL thread. notifyTokenChanged saves a new token, type and develop flag, and forwards them
 * at once if an activity exists. onCreate reloads the saved values at start-up and forwards them
 * again, so a token saved while no activity existed still reaches native code.
 */
package com.melrolio.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.core.MelrolioApplication;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MelrolioRemotePush {
    private AppActivity appActivity;
    private static String deviceToken = "";
    private static int tokenType = 0;
    private static int develop = 0;

    public static native void nativeTokenChanged(final int type, final int develop, final String token);

    final String TAG = "MelrolioRemotePush";

    public void onCreate(AppActivity app) {
        appActivity = app;

        // The preferences file is named after the package; notifyTokenChanged and the Google Play
        // service write to the same file.
        final SharedPreferences prefs  = app.getApplicationContext().getSharedPreferences(app.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        deviceToken = prefs.getString("RemotePush" ,"");
        tokenType = prefs.getInt("RemotePushType",0);
        develop = prefs.getInt("RemotePushDM",0);

        // An empty saved token means none was ever reported, so native code is not called.
        if (deviceToken == null || deviceToken.isEmpty())
            return;
        app.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                nativeTokenChanged(tokenType, develop, deviceToken);
            }
        });
    }


    public static void notifyTokenChanged(final int type, final int develop, final String deviceToken) {
        SharedPreferences prefs =  MelrolioApplication.getContextObject().getSharedPreferences(MelrolioApplication.getContextObject().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        prefs
        .edit()
        .putString("RemotePush",deviceToken)
        .putInt("RemotePushType", type)
        .putInt("RemotePushDM", develop)
        .commit();

        Activity act = Cocos2dxHelper.getActivity();
        if (act != null) {
            Cocos2dxHelper.runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    nativeTokenChanged(type, develop, deviceToken);
                }
            });
            
        }
    }
}
