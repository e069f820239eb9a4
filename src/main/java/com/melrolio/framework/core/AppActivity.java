/*
 * Starts each SDK helper in onCreate and forwards later lifecycle events to some of them. It then
 * tells native code which store market is active. A splash activity is launched right after
 * creation and stopped two seconds later. MarketUtil is only built in onCreate, so onResume,
 * onDestroy and onActivityResult depend on onCreate having run first. Activity results go to the
 * market helper first and reach the account helper only when the market helper declines them.
 */
package com.melrolio.framework.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import com.melrolio.framework.account.MelrolioAccount;
import com.melrolio.framework.ads.GooglePlayAds;
import com.melrolio.framework.ads.TrackingAds;
import com.melrolio.framework.market.MarketType;
import com.melrolio.framework.platform.MarketUtil;
import com.melrolio.framework.util.MelrolioLocalPush;
import com.melrolio.framework.util.MelrolioLog;
import com.melrolio.framework.util.MelrolioRemotePush;
import com.melrolio.framework.util.MelrolioSchema;
import com.melrolio.framework.util.MelrolioUtil;
import com.melrolio.framework.util.WebviewUtil;

import java.io.File;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Game activity that starts each SDK helper with the activity and, before any native call, stores
 * app and device facts in MelrolioUtil.
 */
public class AppActivity extends Cocos2dxActivity{

    private GooglePlayAds googlePlayAds = new GooglePlayAds();
    private MelrolioAccount melrolioAccount = new MelrolioAccount();
    private MelrolioRemotePush remotePush = new MelrolioRemotePush();
    private MelrolioLocalPush localPush = new MelrolioLocalPush();
    private TrackingAds trackingAds = new TrackingAds();
    private WebviewUtil webviewUtil = new WebviewUtil();
    private MelrolioSchema melrolioSchema = new MelrolioSchema();

    /**
     * Stays null until onCreate because MarketUtil takes the activity in its constructor, and the
     * later lifecycle methods use it without a null check.
     */
    protected  MarketUtil marketUtil = null;

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	return super.onCreateView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        hideBottomMenu();


        // Helpers start in this order before init3rdPartyPackage, so the MelrolioUtil values set
        // there are not yet refreshed while these helpers run their onCreate.
        googlePlayAds.onCreate(this);
        melrolioAccount.onCreate(this);
        remotePush.onCreate(this);
        localPush.onCreate(this);
        marketUtil = new MarketUtil(this);
        marketUtil.onCreate(savedInstanceState);
        trackingAds.onCreate(this);
        webviewUtil.onCreate(this);
        melrolioSchema.onCreate(this);
        init3rdPartyPackage(savedInstanceState);

        // Even with a delay of 0, the splash starts only after onCreate returns, since the
        // runnable is queued on this thread's looper.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                Intent splash = new Intent(AppActivity.this,
                        SplashActivity.class);
                startActivity(splash);
            }

        }, 0);

        // If SplashActivity has not reached its own onCreate within these two seconds, stop only
        // clears an already null reference and the splash stays open.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SplashActivity.stop();
            }

        }, 2000);
    }

    @Override
    protected void onResume(){
        super.onResume();

        hideBottomMenu();

        melrolioAccount.onResume();
        marketUtil.onResume();
        googlePlayAds.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();

        melrolioAccount.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        marketUtil.onDestroy();
        googlePlayAds.onDestroy();
        melrolioAccount.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        hideBottomMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);

        hideBottomMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true result from marketUtil ends handling here; on false, super and then the account
        // helper's authorizeCallback both get the same codes and intent.
        if(!marketUtil.onActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
            melrolioAccount.authorizeCallback(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void init3rdPartyPackage(Bundle savedInstanceState){
        Application app = getApplication();
        ApplicationInfo appInfo = getApplicationInfo();
        MelrolioUtil._packageName = app.getPackageName();
        try {
            // Both values come from getPackageInfo; if either call throws, both get the defaults
            // below, even when versionName was already read.
            MelrolioUtil._appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName; //VersionName
            MelrolioUtil._buildVerison = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode); // VersionCode
        }catch(Exception e){
            MelrolioUtil._appVersion = "1.0.0";
            MelrolioUtil._buildVerison = "1";
            MelrolioLog.e(e);
        }
        MelrolioUtil._appPath = appInfo.sourceDir;
        MelrolioUtil._dataPath = appInfo.dataDir;
        MelrolioUtil._writablePath = getFilesDir().getAbsolutePath();
        // Language and country are read from the default locale at this moment, for example "en"
        // and "US".
        MelrolioUtil._languange = Locale.getDefault().getLanguage();
        MelrolioUtil._region = Locale.getDefault().getCountry();
        MelrolioUtil._deviceName = Build.MODEL;
        MelrolioUtil._osVersion = Build.VERSION.RELEASE;
        MelrolioUtil._deviceId = GenerateDeviceID(app);

        // The market id and its display name go to native code together, for example 1001 with
        // "GooglePlay"; an id that MarketType.name does not list sends an empty name.
        int marketType = MarketUtil.market();
        nativeSetCurrentIAP(marketType, MarketType.name(marketType));
    }

    /**
     * The id comes from the first source that applies: a random test id when the marker file
     * exists, then the telephony id, then ANDROID_ID if that id is null or under 12 characters,
     * then padding with 'x'.
     */
    private String GenerateDeviceID(Application app){
        String deviceId = null;

        // A marker file switches to a random test device id
        File idpath  = new File(app.getFilesDir(), "d/ipyah");
        boolean deviceID_Override = idpath.exists();
        if(deviceID_Override){
            char[] symbols = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
            int len = 12;

            // The test id is "test" plus 12 characters drawn from the 36 symbols, 16 characters in
            // all; Math.random() is below 1, so the index stays within 0..35.
            StringBuilder allCode = new StringBuilder("test");
            for (int i = 0; i < len; i++) {
                allCode.append(symbols[(int) (Math.random() * symbols.length)]);
            }

            deviceId = allCode.toString();
        }


        if (deviceID_Override == false) {
            try {
                // Any exception here is logged and leaves deviceId null, which sends the code on
                // to ANDROID_ID.
                TelephonyManager telephonyManager = (TelephonyManager) (app
                        .getSystemService(Context.TELEPHONY_SERVICE));
                deviceId = telephonyManager.getDeviceId();
                MelrolioLog.i("device id from telephonyManager.getDeviceId():"
                        + deviceId);
            } catch (Exception e) {
                MelrolioLog.e(e);
            }
            if (deviceId == null || deviceId.length() < 12) {
                try {
                    deviceId = Settings.Secure.getString(app
                            .getContentResolver(), Settings.Secure.ANDROID_ID);
                    MelrolioLog.i("device id from Secure.ANDROID_ID:" + deviceId);
                } catch (Exception e) {
                    MelrolioLog.e(e);
                }
            }

            if (deviceId == null) {
                deviceId = "";
            }
            // Padding example: "abc", of length 3, gains nine 'x' characters and becomes
            // "abcxxxxxxxxx"; ids of 12 or more characters are left unchanged.
            int len = deviceId.length();
            if (len < 12) {
                for (int i = len; i < 12; i += 1) {
                    deviceId += "x";
                }
                MelrolioLog.i("device id append x:" + deviceId);
            }

            // A few reported ids are swapped for a fixed fallback string.
            if (deviceId == null || deviceId.length() < 1 || deviceId.equals("000000000000000") ) {
                deviceId = "010203040506070807";
            }
        }

        return deviceId;
    }

    public static native void nativeSetCurrentIAP(int channel, String channelName);

    public FrameLayout getLayout(){
        return mFrameLayout;
    }
}
