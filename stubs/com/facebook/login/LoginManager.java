/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the login dialog is an
 * activity started for result; its answer (extras access_token, user_id and permissions on
 * RESULT_OK) becomes the current access token and reaches the registered callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager instance = null;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler<LoginResult>(callback) {
            @Override
            protected LoginResult success(Intent data) {
                ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID),
                        permissions == null ? new ArrayList<String>() : permissions);
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult(token);
            }
        });
    }

    /**
     * Unlike the SDK, which can log in through the Facebook app or a web dialog, this starts only
     * its own activity, and the requested permissions go out unchecked.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
