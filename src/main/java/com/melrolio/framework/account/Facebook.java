/*
 * Connects the Facebook SDK to MelrolioAccount. Login outcomes, profile and friend queries, share
 * dialogs and game requests all report their results through MelrolioAccount notify calls. A
 * successful login first reports the bare user id, then starts asynchronous Graph requests that
 * report the name, picture and friends when their responses arrive. Activity results must be
 * passed to authorizeCallback so the shared callbackManager can route them to the login, share or
 * game request callback that was registered on it.
 */
package com.melrolio.framework.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.platform.PlatformType;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Facebook login, sharing and game requests. type() returns 112, which tags every
 * notification sent to MelrolioAccount. onCreate must run first: it creates callbackManager, which
 * authorizeCallback dereferences and the dialogs register on.
 */
public class Facebook implements AccountInterface {
    private static String TAG = "Facebook";
    public static Facebook sFacebook = null;
    private AppActivity appActivity = null;
    /**
     * One manager is shared by the login, share and game request callbacks. It is replaced each
     * time onCreate runs.
     */
    private CallbackManager callbackManager;

    public void onCreate(AppActivity activity) {
        appActivity = activity;
        callbackManager = CallbackManager.Factory.create();

        // The login callback is registered once per onCreate. Both a fresh login and the
        // cached-token path in login end in MelrolioAccount notifications.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final AccessToken accessToken = loginResult.getAccessToken();
                final String userID = accessToken.getUserId();
                // An empty user id is treated as a failed login and goes to the else branch.
                if(userID.length() > 0) {
                    // The user id fills both of the first two arguments, with empty trailing
                    // strings. This is sent before the profile request returns, so the client sees
                    // the account before the name and picture.
                    MelrolioAccount.getInstance().notifyClientGCAccount(type(), userID, userID, "", "");
                    {
                        Bundle parameters = new Bundle();
                        // Only these fields are requested. The picture URL arrives nested as
                        // picture.data.url.
                        parameters.putString("fields", "id,name,picture");
                        new GraphRequest(accessToken, "/me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                JSONObject respObj = response.getJSONObject();
                                Log.e(TAG, "response: " + response);
                                // A failed request has no JSON body and reports nothing.
                                if (respObj == null) {
                                    return;
                                }
                                String fbName = "";
                                String fbID = "";
                                String fbPic = "";
                                try {
                                    // get throws JSONException when name or id is absent, which
                                    // skips the notification. A missing picture only yields an
                                    // empty URL.
                                    fbName = respObj.get("name").toString();
                                    fbID = respObj.get("id").toString();
                                    JSONObject pictureObj = respObj.optJSONObject("picture");
                                    JSONObject dataObj = pictureObj == null ? null : pictureObj.optJSONObject("data");
                                    // optString returns an empty string when data has no url key.
                                    fbPic = dataObj == null ? "" : dataObj.optString("url");
                                    // The notification uses the login userID rather than the
                                    // parsed fbID.
                                    MelrolioAccount.getInstance().notifyClientMySocialInfo(type(), userID, fbName, fbPic);
                                } catch (JSONException e) {
                                    Log.d(TAG, "unable get user's name " + e.toString());
                                }
                            }
                        }).executeAsync();
                    }

                    //friends
                    if(MelrolioAccount.useFriendFunc) {
                        // This only runs when useFriendFunc is set, the same flag that makes login
                        // ask for the user_friends permission.
                        String fields = "id,name,picture";
                        String path = userID + "/friends";
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", fields);
                        new GraphRequest(accessToken, path, parameters, HttpMethod.GET, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                JSONObject respObj = response.getJSONObject();
                                Log.e(TAG, "response: " + response);
                                // A failed request has no JSON body and reports nothing.
                                if (respObj == null) {
                                    return;
                                }
                                String fbName = "";
                                String fbID = "";
                                String fbPic = "";
                                try {
                                    ArrayList<String> friendList = new ArrayList<String>();
                                    JSONArray data = respObj.optJSONArray("data");
                                    int friendsLength = data.length();
                                    // The list is flat, with three entries per friend in the order
                                    // id, name, picture URL. For example, two friends give six
                                    // entries. A JSONException on any friend aborts the whole
                                    // list.
                                    for (int i = 0; i < friendsLength; i++) {
                                        JSONObject dataItem = data.getJSONObject(i);
                                        fbName = dataItem.get("name").toString();
                                        fbID = dataItem.get("id").toString();
                                        JSONObject pictureObj = dataItem.optJSONObject("picture");
                                        JSONObject dataObj = pictureObj == null ? null : pictureObj.optJSONObject("data");
                                        fbPic = dataObj == null ? "" : dataObj.optString("url");
                                        friendList.add(fbID);
                                        friendList.add(fbName);
                                        friendList.add(fbPic);
                                    }
                                    // This is sent once after the loop. An empty data array sends
                                    // an empty list.
                                    MelrolioAccount.getInstance().notifyClientFriendsSocialInfo(type(), friendList);
                                } catch (JSONException e) {
                                    Log.d(TAG, "unable get user's name " + e.toString());
                                }
                            }
                        }).executeAsync();
                    }
                } else {
                    MelrolioAccount.getInstance().notifyClientLoginFailed(type());
                }
            }

            @Override
            public void onCancel() {
                MelrolioAccount.getInstance().notifyClientLoginFailed(type());
            }

            @Override
            public void onError(FacebookException exception) {
                MelrolioAccount.getInstance().notifyClientLoginFailed(type());
            }
        });
    }

    public void onDestroy() {
        appActivity = null;
    }

    public void login(boolean force) {
        // An existing token is reused only when force is false and the token includes
        // public_profile. That path reports the account without starting the login flow, and it
        // runs no Graph requests, so name, picture and friends are not reported.
        if (AccessToken.getCurrentAccessToken() != null && !force && AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile")) {
            final String userID = AccessToken.getCurrentAccessToken().getUserId();
            MelrolioAccount.getInstance().notifyClientGCAccount(type(), userID, userID, "", "");
        } else {
            Vector<String> login_permissions = new Vector<String>();
            login_permissions.add("public_profile");
            if(MelrolioAccount.useFriendFunc) {
                login_permissions.add("user_friends");
            }
            // The result comes back as an activity result. authorizeCallback passes it to
            // callbackManager, which invokes the login callback registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(appActivity, login_permissions);
        }
    }


    public int type() {
        return PlatformType.Facebook;
    }

    public static boolean isEnabled() {
        return true;
    }


    public void share(String filePath, String dialogTitle) {
        SharePhoto.Builder builder = new SharePhoto.Builder();
        Bitmap image = BitmapFactory.decodeFile(filePath);
        builder.setBitmap(image);
        builder.setUserGenerated(true);
        builder.setCaption(dialogTitle);
        SharePhoto photo = builder.build();
        SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
        contentBuilder.addPhoto(photo);
        SharePhotoContent content = contentBuilder.build();
        shareContent(content);
    }

    public void share(String contentUrl, String contentTitle, String contentDescription) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // contentUrl becomes the link's image URL; no separate content URL is set on the builder.
        builder.setImageUrl(Uri.parse(contentUrl));
        builder.setContentTitle(contentTitle);
        builder.setContentDescription(contentDescription);
        ShareLinkContent content = builder.build();
        shareContent(content);
    }

    /**
     * A new dialog is built for every share, and its callback is added to the shared
     * callbackManager. When canShow is false, the failure is reported right away, without showing
     * any dialog.
     */
    private void shareContent(ShareContent content) {
        ShareDialog shareDialog = new ShareDialog(appActivity);
        if (shareDialog.canShow(content)) {
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    MelrolioAccount.getInstance().notifyClientShareResult(type(), true);
                }

                @Override
                public void onCancel() {
                    MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
                }

                @Override
                public void onError(FacebookException error) {
                    MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
                    Log.d(TAG, "share image failed " + error.toString());
                }
            });
            shareDialog.show(content);
        } else {
            MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
        }
    }

    public boolean validRequestCode(int requestCode) {
        // Every request code is accepted. authorizeCallback's return value tells whether
        // callbackManager actually handled the result.
        return true;
    }


    public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "authorizeCallback: " + requestCode);
        // This returns true when the manager matched the request code to one of its registered
        // callbacks.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onPause and onResume need no SDK work here.
     */
    public void onPause() {
    }

    public void onResume() {
    }


    @Override
    public void inviteFriends(String message) {
        // A new dialog and callback are created for each invite and registered on the shared
        // callbackManager.
        GameRequestDialog requestDialog = new GameRequestDialog(appActivity);
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        String id = result.getRequestId();
                        List<String> idList = result.getRequestRecipients();
                        ArrayList<String> receiverList = new ArrayList<String>();
                        // Only recipient ids are reported, one entry per recipient. They use the
                        // same notification as the friends query, but without its id, name and
                        // picture triples.
                        for (int i = 0; i < idList.size(); i++) {
                            Log.d(TAG, "Invite fb id:" + idList.get(i));
                            receiverList.add(idList.get(i));
                        }
                        MelrolioAccount.getInstance().notifyClientFriendsSocialInfo(type(), receiverList);
                    }

                    // Cancel and error report nothing to MelrolioAccount.
                    public void onCancel()
                    {
                    }

                    public void onError(FacebookException error) {
                    }
                });

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();

        // If the dialog cannot show this content, nothing is shown and nothing is reported.
        if (requestDialog.canShow(content)) {
            requestDialog.show(content);
        }
    }
}
