/*
 * Stand-in for the Twitter kit (a sign-in service, not rebuilt here): authorization is an
 * activity started for result with getRequestCode(); its answer (extras user_id and screen_name
 * on RESULT_OK) reaches the callback as success, anything else as failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;

public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    private static final int REQUEST_CODE = 140;

    private final Twitter twitter;
    private Callback<TwitterSession> pending = null;

    public TwitterAuthClient() {
        twitter = Fabric.getKit(Twitter.class);
        if (twitter == null) {
            throw new IllegalStateException("Must start the Twitter kit with Fabric.with() first");
        }
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        // Only the consumer key is sent, and success builds a session without any token; the kit's
        // flow signs with the secret and returns an auth token.
        intent.putExtra(EXTRA_CONSUMER_KEY, twitter.getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)) {
            callback.success(new Result<TwitterSession>(new TwitterSession(
                    data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_SCREEN_NAME))));
        } else {
            callback.failure(new TwitterException("Authorize failed, result code " + resultCode));
        }
    }
}
