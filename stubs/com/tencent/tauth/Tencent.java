/*
 * Stand-in for the QQ SDK (a sign-in service, not rebuilt here). The session is the open id and
 * access token with their expiry. Login and share are activities started for result (request
 * codes 11101 and 10103); an answer carries the extra key_response (JSON) for a completion, or
 * key_error_code, key_error_msg and key_error_detail for an error; no data is a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.tauth.SHARE_TO_QQ";
    public static final String EXTRA_RESPONSE = "key_response";
    public static final String EXTRA_ERROR_CODE = "key_error_code";
    public static final String EXTRA_ERROR_MSG = "key_error_msg";
    public static final String EXTRA_ERROR_DETAIL = "key_error_detail";

    private static final Map<Integer, IUiListener> listeners = new HashMap<Integer, IUiListener>();

    private final String appId;
    private String openId = null;
    private String accessToken = null;
    private long expiresAt = 0;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is the remaining lifetime in seconds. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listeners.put(REQUEST_LOGIN, listener);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("app_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listeners.put(REQUEST_QQ_SHARE, listener);
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("app_id", appId);
        intent.putExtras(params);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    /**
     * Hands a login or share answer to the listener of that request, or to the given one when
     * none is kept. Other request codes are not handled and give false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        IUiListener kept = listeners.remove(requestCode);
        IUiListener target = kept != null ? kept : listener;
        if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else {
            handleResultData(data, target);
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else if (data.hasExtra(EXTRA_RESPONSE)) {
            String response = data.getStringExtra(EXTRA_RESPONSE);
            try {
                listener.onComplete(new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "malformed response", response));
            }
        } else {
            listener.onCancel();
        }
    }
}
