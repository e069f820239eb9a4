/*
 * Connects the account layer to WeChat through the WeChat open SDK. onCreate registers the app id
 * read from the manifest, and login and both share methods send requests to the WeChat app through
 * that API. Replies come back through onResp, since this class is also the IWXAPIEventHandler. An
 * auth reply starts a background HTTP exchange of the code for an access token, followed by a
 * user-info query, while a share reply goes straight to MelrolioAccount. The open id, access token
 * and expiry are cached in private SharedPreferences so later logins can skip the WeChat app until
 * the token expires. Every API call is skipped while wechatApi is null.
 */
package com.melrolio.framework.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.core.MelrolioApplication;
import com.melrolio.framework.platform.PlatformType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Wechat implements AccountInterface, IWXAPIEventHandler {
    /**
     * Returns the instance held by MelrolioAccount, which lets the static isWXInstalled reach an
     * activity.
     */
    public static Wechat getInstance() {
        return MelrolioAccount.getInstance().getWechat();
    }

    public static final String TAG = "Wechat";

    private AppActivity appActivity=null;

    private IWXAPI wechatApi = null;
    /**
     * Static and initially true, so isEnabled reports true until onCreate has checked for the
     * WeChat package; it becomes false if that check or the API setup fails.
     */
    private static boolean wechatEnabled = true;

    public void onCreate(AppActivity activity) {
        appActivity = activity;
        String appid = AppID();
        try {
            // Any exception while creating or registering the API, or during the install check,
            // leaves wechatApi null and the platform disabled.
            wechatApi = WXAPIFactory.createWXAPI(activity, appid, true);
            wechatApi.registerApp(appid);
            // isWXInstalled reads appActivity through getInstance, so this relies on
            // MelrolioAccount returning this same object, whose appActivity was set just above.
            wechatEnabled = Wechat.isWXInstalled();
        }
        catch(Exception e) {
            Log.d(TAG, "onCreate error: " + e.toString());
            wechatApi = null;
            wechatEnabled = false;
        }
    }

    public void onDestroy() {
        if (wechatApi!=null) {
            wechatApi.unregisterApp();
        }
    }

    public int type() {
        return PlatformType.WeChat;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void login(boolean freshStart) {
        if (wechatApi != null) {
            SharedPreferences share = appActivity.getSharedPreferences(appActivity.getApplicationContext().getPackageName(), Activity.MODE_PRIVATE);
            String openid = share.getString("WX_OPEN_ID", "");
            String accessToken = share.getString("WX_ACCESS_TOKEN", "");
            // WX_EXPIRE holds an absolute time in milliseconds; 0 means no cached token.
            long et = share.getLong("WX_EXPIRE", 0);

            // The cached token is reused only while it is unexpired and freshStart is false;
            // otherwise a new WeChat authorization is requested.
            if (et != 0 && et > System.currentTimeMillis() && openid != "" && accessToken != "" && !freshStart) {
                queryUserInfo(openid, accessToken, true);
            } else {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wx_melrolio_auth";
                // sendReq hands the request to the WeChat app, and the auth code comes back
                // through onResp as a SendAuth.Resp.
                wechatApi.sendReq(req);
            }
        }
    }

    /**
     * WeChat replies arrive through onResp rather than activity results, so this method and
     * validRequestCode always return false.
     */
    public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void share(String linkUrl, String title, String description) {
        if (wechatApi != null) {
            // The thumbnail is the app's mipmap resource named icon, which bmpToByteArray encodes
            // as PNG.
            int resourceId = appActivity.getResources().getIdentifier(
                "icon", "mipmap", appActivity.getPackageName());
            Bitmap thumb = BitmapFactory.decodeResource(MelrolioApplication.getInstance().getResources(), resourceId);

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            msg.thumbData = Wechat.bmpToByteArray(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = Wechat.buildTransaction("webpage");
            req.message = msg;
            // Link shares go to a chat session, while image shares below go to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wechatApi.sendReq(req);
        }
    }

    public void share(String imagePath, String title) {
        if (wechatApi != null) {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            msg.title = title;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = Wechat.buildTransaction("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            wechatApi.sendReq(req);
        }
    }

    /**
     * Any request coming from WeChat finishes the current activity without otherwise being
     * handled.
     */
    public void onReq(BaseReq baseReq) {
        appActivity.finish();
    }

    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The response is copied through a Bundle so it can be read as a SendAuth.Resp
                    // to obtain the auth code.
                    Bundle bundle = new Bundle();
                    baseResp.toBundle(bundle);
                    SendAuth.Resp resp = new SendAuth.Resp(bundle);
                    String code = resp.code;
                    queryAccessToken(code);
                    break;
                default:
                    MelrolioAccount.getInstance().notifyClientLoginFailed(type());
                    break;
            }
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    MelrolioAccount.getInstance().notifyClientShareResult(type(), true);
                    break;
                default:
                    MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
                    break;
            }
        }
    }

    /**
     * Reads wechat_app_id from manifest meta-data on every call; a missing package yields an empty
     * id.
     */
    public String AppID() {
        Context context = appActivity.getApplicationContext();
        String appid;
        try {
            ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appid = ai.metaData.get("wechat_app_id").toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "no valid Wechat appid found " + e.toString());
            appid = "";
        }
        return appid;
    }

    /**
     * Unlike AppID, this also catches NullPointerException, so a missing meta-data entry yields an
     * empty secret.
     */
    public String AppSecret() {
        Context context = appActivity.getApplicationContext();
        String appSecret;
        try {
            ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appSecret = ai.metaData.get("wechat_app_secret").toString();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Log.d(TAG, "no valid Wechat app secret found " + e.toString());
            appSecret = "";
        }
        return appSecret;
    }


    //region helper
    private void queryAccessToken(String code) {
        final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppID() +
                "&secret=" + AppSecret() + "&code=" + code + "&grant_type=authorization_code";

        // Network calls run on a new thread. An empty or malformed response, or a missing field,
        // makes the JSON parsing throw JSONException, which is reported as a login failure.
        new Thread(new Runnable() {
            public void run() {
                String response = queryHttp(url);
                try {
                    JSONObject json = new JSONObject(response);
                    final String token = json.getString("access_token");
                    final String openId = json.getString("openid");
                    final long expiresIn = json.getLong("expires_in");

                    // queryUserInfo starts its own thread and reports the login result, while the
                    // token is saved separately on the UI thread.
                    queryUserInfo(openId, token, false);

                    appActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            SharedPreferences share = appActivity.getSharedPreferences(appActivity.getApplicationContext().getPackageName(), Activity.MODE_PRIVATE);
                            // expires_in is in seconds and is converted to an absolute millisecond
                            // time; for example, 7200 saved at time T is stored as T + 7200000.
                            share.edit().putString("WX_OPEN_ID", openId).putString("WX_ACCESS_TOKEN", token).putLong("WX_EXPIRE", System.currentTimeMillis() + expiresIn * 1000).apply();
                        }
                    });
                } catch (JSONException e) {
                    MelrolioAccount.getInstance().notifyClientLoginFailed(type());
                }
            }
        }).start();
    }

    private void queryUserInfo(final String openId, final String accessToken, final boolean quickConnect) {
        final String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;

        new Thread(new Runnable() {
            public void run() {
                String response = queryHttp(url);
                try {
                    JSONObject json = new JSONObject(response);
                    // Only a reply containing unionid counts as success, and the union id is used
                    // as both identifiers. headimgurl must be present, because a missing field
                    // throws and the attempt is treated as failed, but its value is not used.
                    if (json.has("unionid")) {
                        final String nickName = json.getString("nickname");
                        final String unionId = json.getString("unionid");
                        json.getString("headimgurl");
                        MelrolioAccount.getInstance().notifyClientGCAccount(type(), unionId, unionId, nickName, "");
                        return;
                    }
                } catch (JSONException e) {
                    // fall through
                }

                // A failed fresh login is reported directly. A failed quick connect instead clears
                // the cached token and restarts with a full WeChat authorization, so the caller
                // hears back only after that second attempt.
                if (!quickConnect) {
                    MelrolioAccount.getInstance().notifyClientLoginFailed(type());
                }
                else
                {
                    appActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            SharedPreferences share = appActivity.getSharedPreferences(appActivity.getApplicationContext().getPackageName(), Activity.MODE_PRIVATE);
                            // commit writes synchronously, so the cleared values are stored before
                            // login(true) runs.
                            share.edit().putString("WX_OPEN_ID", "").putString("WX_ACCESS_TOKEN", "").putLong("WX_EXPIRE", 0).commit();
                            login(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Performs a blocking GET and returns the body trimmed, with its lines joined by CRLF. A bad
     * URL or any I/O failure returns an empty string, which the callers' JSON parsing then
     * rejects.
     */
    private String queryHttp(String url) {
        HttpURLConnection urlCon = null;
        try {
            urlCon = (HttpURLConnection) (new URL(url)).openConnection();
            urlCon.setRequestMethod("GET");
            urlCon.setDoOutput(true);
            urlCon.setDoInput(true);
            urlCon.setUseCaches(false);

            InputStream inputStream = urlCon.getInputStream();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer temp = new StringBuffer();
            String line = "";
            while ((line = buffer.readLine()) != null) {
                temp.append(line).append("\r\n");
            }
            buffer.close();

            String contentCharSet = urlCon.getContentEncoding();
            if (contentCharSet == null) {
                contentCharSet = Charset.defaultCharset().name();
            }
            return new String(temp.toString().getBytes(), contentCharSet).trim();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
            Log.d(TAG, "queryHttp error " + e);
        } finally {
            if (urlCon != null) {
                urlCon.disconnect();
            }
        }
        return "";
    }
    //endregion

    public static boolean isEnabled() {
        return wechatEnabled;
    }

    /**
     * Scans every installed package for the WeChat package name; it reaches appActivity through
     * getInstance, so onCreate must have set it first.
     */
    public static boolean isWXInstalled() {
        PackageManager packageManager = Wechat.getInstance().appActivity.getApplicationContext().getPackageManager();

        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int n = 0; n < pinfo.size(); n++) {
                if (pinfo.get(n).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    public IWXAPI getApi() {
        return wechatApi;
    }

    public void inviteFriends(String title) {
    }

    private static String buildTransaction(final String type) {
        // Builds a transaction id from the type prefix followed by the current millisecond time;
        // for example, type img at millisecond time 1234 gives img1234.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the thumbnail bytes are an exact
        // encoding of the bitmap.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean validRequestCode(int requestCode) {
        return false;
    }
}
