/*
 * Connects the account layer to Twitter through the Fabric Twitter kit. onCreate reads the app key
 * and secret from manifest meta-data, initialises Fabric and creates the auth client that login,
 * validRequestCode and authorizeCallback all use. Login reports to MelrolioAccount through SDK
 * callbacks. Both share paths launch the tweet composer with startActivityForResult under one of
 * two request codes. The host activity must pass any result whose code satisfies validRequestCode
 * to authorizeCallback, which reports the share outcome. onCreate must run first, since every
 * other method depends on appActivity or twitterClient.
 */
package com.melrolio.framework.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.platform.PlatformType;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class TwitterFabric implements AccountInterface {
    public final String TAG = "Twitter";

    private AppActivity appActivity;
    /**
     * These stay empty strings when the package lookup fails, and Fabric is then configured with
     * the empty values.
     */
    private String twitter_app_key="";
    private String twitter_app_secret="";
    private TwitterAuthClient twitterClient=null;

    /**
     * The two composer codes must differ from each other and from the auth client's code, because
     * authorizeCallback tells share results from login results only by this number.
     */
    private final int TWEET_COMPOSER_REQUEST_CODE_URL=35001;
    private final int TWEET_COMPOSER_REQUEST_CODE_IMG=35002;

    public void onCreate(AppActivity activity) {
        appActivity = activity;

        Context context=activity.getApplicationContext();
        try {
            ApplicationInfo ai = activity.getApplicationContext().getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            twitter_app_key = ai.metaData.get("twitter_app_key").toString();
            twitter_app_secret = ai.metaData.get("twitter_app_secret").toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "no valid twitter key found " + e.toString());
        }

        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitter_app_key, twitter_app_secret);
        // Registers the Twitter kit with Fabric using the manifest credentials; the auth client is
        // created only after this step.
        Fabric.with(appActivity, new Twitter(authConfig));
        twitterClient = new TwitterAuthClient();
    }

    public void onDestroy() {
    }

    public void login(boolean freshStart) {
        // twitterClient is set only by onCreate, so a login attempted before onCreate is reported
        // as a failure instead of throwing.
        if (null==twitterClient) {
            MelrolioAccount.getInstance().notifyClientLoginFailed(type());
            return;
        }
        twitterClient.authorize(appActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d(TAG, "login success: " + result.data.getUserName());
                // The numeric user id is passed as both identifier arguments, and the last
                // argument is always empty.
                MelrolioAccount.getInstance().notifyClientGCAccount(type(),
                        String.valueOf(result.data.getUserId()),
                        String.valueOf(result.data.getUserId()),
                        result.data.getUserName(),
                        "");
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d(TAG, "login failed " + exception.toString());
                MelrolioAccount.getInstance().notifyClientLoginFailed(type());
            }
        });
    }

    public int type() {
        return PlatformType.Twitter;
    }

    public static boolean isEnabled() {
        return true;
    }

    public void inviteFriends(String title) {
    }

    public void share(String imagePath, String title) {
        TweetComposer.Builder builder = new TweetComposer.Builder(appActivity);

        // Re-encode the image in place as JPEG before handing it to the composer
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // Opening the stream with append false overwrites the source file, so afterwards the path
        // holds a JPEG re-encoding at quality 70. Any error here is only printed, and the composer
        // still receives the same path.
        try {
            FileOutputStream outStream = new FileOutputStream(imagePath, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
            outStream.close();
            bitmap.recycle();
        }
        catch(Throwable e) {
            e.printStackTrace();
        }

        File file=new File(imagePath);
        Uri uri = Uri.fromFile(file);
        builder.image(uri);

        builder.text(title);
        // Only a failure to build or start the composer intent is reported here; the real outcome
        // arrives later in authorizeCallback under TWEET_COMPOSER_REQUEST_CODE_IMG.
        try {
            Intent intent = builder.createIntent();
            appActivity.startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE_IMG);
        }
        catch (Exception e) {
            MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
        }
    }

    /**
     * Posts a link tweet whose text is the title and description joined by a newline; for example,
     * title Hi and description There become Hi, a line break, then There.
     */
    public void share(String linkUrl, String title, String description) {
        try
        {
            TweetComposer.Builder builder = new TweetComposer.Builder(appActivity);
            // An unparseable linkUrl throws MalformedURLException before any intent starts, so
            // that case is reported as a failed share right away.
            URL url= new URL(linkUrl);
            builder.url(url);
            builder.text(title+"\n"+description);

            Intent intent = builder.createIntent();
            appActivity.startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE_URL);
        }
        catch (MalformedURLException e)
        {
            Log.d(TAG, "share with invalid url " + linkUrl);
            MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
        }
    }

    /**
     * Lets the host activity decide whether a result belongs to this platform: either of the two
     * composer codes, or whatever code the auth client uses for login.
     */
    public boolean validRequestCode(int requestCode) {
        return requestCode==TWEET_COMPOSER_REQUEST_CODE_IMG ||
               requestCode==TWEET_COMPOSER_REQUEST_CODE_URL ||
               requestCode==twitterClient.getRequestCode();
    }

    public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
        // Every result goes to the auth client first so that a pending login can complete its
        // callback, even when the code is not a composer code.
        this.twitterClient.onActivityResult(requestCode, resultCode, data);

        if (requestCode==TWEET_COMPOSER_REQUEST_CODE_IMG ||
            requestCode==TWEET_COMPOSER_REQUEST_CODE_URL) {
            // Any result code other than RESULT_OK, cancellation included, counts as a failed
            // share.
            if (resultCode == Activity.RESULT_OK) {
                MelrolioAccount.getInstance().notifyClientShareResult(type(), true);
            } else {
                MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
            }
            return true;
        }
        // false means the result was not a composer share, even if the auth client has just
        // handled it as a login.
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
