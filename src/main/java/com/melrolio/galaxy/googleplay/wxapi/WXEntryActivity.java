/*
 * A fresh launch and a relaunch into the existing instance both pass their intent to Wechat's API,
 * with the Wechat singleton as handler, then finish so the activity never stays open.
 */
package com.melrolio.galaxy.googleplay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrolio.framework.account.Wechat;

/**
 * WeChat starts this activity with its answers; they are handed to Wechat, which reports them.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        Wechat.getInstance().getApi().handleIntent(intent, Wechat.getInstance());
        finish();
    }
}
