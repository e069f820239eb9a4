/*
 * Static holder for device, app and path strings that other code assigns to the public fields;
 * each getter returns its field as is, null until assigned. exitApp finishes the activity returned
 * by Cocos2dxActivity.getContext when there is one.
 */
package com.melrolio.framework.util;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MelrolioUtil {
    public static String _deviceId;
    public static String _buildVerison;
    public static String _appVersion;
    public static String _packageName;
    public static String _osVersion;
    public static String _languange;
    public static String _region;
    public static String _deviceName;
    public static String _writablePath;
    public static String _dataPath;
    public static String _appPath;

    public static String deviceId() {
        return _deviceId;
    }
    public static String appVersion() {
        return _appVersion;
    }
    public static String packageName() {
        return _packageName;
    }
    public static String osVersion() {
        return _osVersion;
    }
    public static String languange() {
        return _languange;
    }
    public static String region() {
        return _region;
    }
    public static String deviceName() {
        return _deviceName;
    }
    public static String writablePath() {
        return _writablePath;
    }
    public static String dataPath() {
        return _dataPath;
    }
    public static String appPath() {
        return _appPath;
    }

    public static String buildVersion(){
        return _buildVerison;
    }

    public static void exitApp(){
        // The context must be an Activity for this cast; the null check covers a context that is
        // not set yet.
        Activity act = (Activity)Cocos2dxActivity.getContext();
        if(act != null) {
            act.finish();
        }
    }
}
