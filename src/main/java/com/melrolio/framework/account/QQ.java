/*
 * Wraps the Tencent QQ SDK as one account handler. It creates a Tencent instance from the app id
 * in manifest meta-data, restores a saved session from SharedPreferences, and starts login or
 * share requests. Results come back through two IUiListener inner classes, one for login and one
 * for share. Both report to the MelrolioAccount singleton, and a successful login also saves the
 * open id, token and expiry time for the next onCreate. Activity results reach authorizeCallback
 * once validRequestCode has accepted their code.
 */
package com.melrolio.framework.account;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.core.MelrolioApplication;
import com.melrolio.framework.platform.PlatformType;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QQ implements AccountInterface {

	private final String TAG = "QQ";

	private AppActivity appActivity;
	private Tencent tencent = null;
	private LoginListener loginListener = null;
	private ShareListener shareListener = null;
	/**
	 * Static and set in every constructor, so it reflects the most recent package scan. isEnabled
	 * returns false until a QQ object has been constructed.
	 */
	private static boolean QQEnabled  = false;
	
	public QQ()
	{
	    QQEnabled = isQQInstalled();
	}
	
	public void onCreate(AppActivity activity) {
		appActivity = activity;

		String APP_ID = "";

		try {
 			ApplicationInfo aInfo = activity.getApplicationContext().getPackageManager().getApplicationInfo(
 					activity.getPackageName(), PackageManager.GET_META_DATA);

 			APP_ID = aInfo.metaData.get("qq_app_id").toString();

 			// The app key is read only so that a missing entry throws and is logged like a missing
 			// app id; its value is discarded.
 			aInfo.metaData.get("qq_app_key").toString();
 		}
 		catch (PackageManager.NameNotFoundException | NullPointerException e){
 			// With no package info, or no meta-data entry, APP_ID keeps the value it has, and
 			// createInstance still runs.
 			Log.d(TAG, "no valid qq key found " + e.toString());
 		}
		
		tencent = Tencent.createInstance(APP_ID, activity);
		
		//Try to read credit for Access Token, Open Id and Expires
		SharedPreferences preferences = appActivity.getSharedPreferences(appActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		String openid = preferences.getString("QQ_OPEN_ID", "");
		String accessToken = preferences.getString("QQ_ACCESS_TOKEN", "");
		long et = preferences.getLong("QQ_EXPIRE", 0);


        // A saved session is restored only while its stored expiry lies in the future. A missing
        // expiry reads as 0 and fails the first test.
        if( et != 0 && et > System.currentTimeMillis() && openid != "" && accessToken != "" )
		{
			// Converts the remaining lifetime from milliseconds to seconds. For example, an expiry
			// 3,600,000 ms ahead gives t = 3600, which is passed as the string "3600".
			long t = (et - System.currentTimeMillis()) / 1000;
			tencent.setOpenId(openid);
			tencent.setAccessToken(accessToken, String.valueOf(t));
		}	

		loginListener = new LoginListener(this);
		shareListener = new ShareListener(this);
	}

	/**
	 * Scans every installed package for either of two QQ package names. Returns false when the
	 * list is null or neither name is present.
	 */
	public static boolean isQQInstalled()
	{
	    PackageManager packageManager = MelrolioApplication.getContextObject().getPackageManager();// 获取packagemanager
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
	    if (pinfo != null)
	    {
	        for (int i = 0; i < pinfo.size(); i++)
	        {
	            String pn = pinfo.get(i).packageName;
	            if (pn.equals("com.tencent.mobileqq") || pn.equals("com.tencent.minihd.qq"))
	            {
	                return true;
	            }
	        }
	    }

	    return false;
	}	
	
	public static boolean isEnabled()
	{
	    return QQEnabled;
	}

	/**
	 * Cancel and error both report a login failure; success reports the account and saves the
	 * session.
	 */
	private class LoginListener implements IUiListener {
		
		private QQ qq = null;
		
		public LoginListener(QQ inst)
		{
			qq = inst;
		}
		
		@Override
		public void onCancel() {
            MelrolioAccount.getInstance().notifyClientLoginFailed(qq.type());
		}

		@Override
		public void onComplete(Object response) {
			// The response is cast to JSONObject. A missing field throws JSONException, which is
			// reported as a login failure.
			JSONObject json = (JSONObject)response;
			Log.d(TAG, "Login onComplete: " + json.toString());
			try {
				String openId = json.getString("openid");
				String token = json.getString("access_token");
				long t = json.getLong("expires_in");
	            // The account is reported before the session is saved, with an empty nickname and
	            // avatar.
	            MelrolioAccount.getInstance().notifyClientGCAccount(qq.type(), openId, token,"","");

				SharedPreferences preferences = appActivity.getSharedPreferences(appActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
	            // expires_in is in seconds. For example, 7200 becomes now plus 7,200,000 ms, the
	            // absolute time that onCreate later compares against.
	            long et = System.currentTimeMillis() + t * 1000;
	            preferences.edit().putString("QQ_OPEN_ID", openId).putString("QQ_ACCESS_TOKEN", token).putLong("QQ_EXPIRE", et).commit();
			}
			catch (JSONException e){
				Log.d(TAG, "LoginListener " + e);
				MelrolioAccount.getInstance().notifyClientLoginFailed(qq.type());
			}
		}

		@Override
		public void onError(UiError errorMessage) {
			Log.d(TAG, "onError: code:" + errorMessage.errorCode + ", msg:"
		                + errorMessage.errorMessage + ", detail:" + errorMessage.errorDetail);
			MelrolioAccount.getInstance().notifyClientLoginFailed(qq.type());
		}
	};

	/**
	 * Cancel and error both report a false share result; completion reports true whatever the
	 * response holds.
	 */
	private class ShareListener implements IUiListener {
		
		private QQ qq = null;

		public ShareListener(QQ inst)
		{
			qq = inst;
		}

		@Override
		public void onCancel() {
			MelrolioAccount.getInstance().notifyClientShareResult(qq.type(), false);
		}

		@Override
		public void onComplete(Object response) {
			Log.d(TAG, "Share onComplete:");
			MelrolioAccount.getInstance().notifyClientShareResult(qq.type(), true);
		}

		@Override
		public void onError(UiError errorMessage) {
			Log.d(TAG, "onError: code:" + errorMessage.errorCode + ", msg:"
		                + errorMessage.errorMessage + ", detail:" + errorMessage.errorDetail);
			MelrolioAccount.getInstance().notifyClientShareResult(qq.type(), false);
		}
	}

	@Override	
	public int type() {
		return PlatformType.QQ;
	}

	@Override	
	public void login(boolean freshStart) {
		// Shows the SDK login UI only when the session is invalid or freshStart is set. The reuse
		// path reports through the same notifyClientGCAccount call but leaves the preferences
		// untouched.
		if( !tencent.isSessionValid() || freshStart)
		{
           	tencent.login(appActivity, "all", loginListener);
		}
		else
		{
           	String openId = tencent.getOpenId();
           	String token = tencent.getAccessToken();
           	MelrolioAccount.getInstance().notifyClientGCAccount(type(), openId, token,"","");
		}
	}

	@Override	
	public void share(String imagePath, String description) {
		// Sent only if the package lookup throws; otherwise the app's label replaces it.
		String appName = "Guardians";
        try 
        {
        	Application app = MelrolioApplication.getInstance();
			PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			appName = pkg.applicationInfo.loadLabel(app.getPackageManager()).toString();
		} 
        catch (PackageManager.NameNotFoundException e) 
        {
		}

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", description);
		params.putString("imageLocalUrl", imagePath);
		params.putString("appName", appName);
		tencent.shareToQQ(appActivity, params, shareListener);
	}

	@Override	
	public void share(String url, String title, String description) {
		String appName = "Guardians";
        try 
        {
        	Application app = MelrolioApplication.getInstance();
			PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			appName = pkg.applicationInfo.loadLabel(app.getPackageManager()).toString();
		} 
        catch (PackageManager.NameNotFoundException e) 
        {
		}
		
	    
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		params.putString("appName", appName);
		tencent.shareToQQ(appActivity, params, shareListener);
	}

	@Override	
	public void inviteFriends(String description) {

	}
	
	/**
	 * Lets the SDK process the result with the login listener first. For request code 10100 it
	 * also passes the data to the login or share listener, depending on the result code, and
	 * always claims that request code.
	 */
	protected boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
	    boolean ret = Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		if( requestCode == 10100)
		{
			if(resultCode == 11101)
			{
				Tencent.handleResultData(data, loginListener);
			}
			else if( resultCode == 10103 )
			{
				Tencent.handleResultData(data, shareListener);
			}
			ret = true;
		}	
		return ret;
	}

	/**
	 * Accepts 5656 to 6656 inclusive plus the listed codes. MelrolioAccount relies on this to route
	 * activity results here.
	 */
	public boolean validRequestCode(int requestCode) {
		return (requestCode >= 5656 && requestCode <= 6656) 
				|| requestCode == 10100 
				|| requestCode == 11101 
				|| requestCode == 11102 
				|| requestCode == 11103
				|| requestCode == 11104
				|| requestCode == 11105 
				|| requestCode == 11106
				|| requestCode == 10102
				|| requestCode == 10103
				|| requestCode == 10104
				|| requestCode == 10105
				|| requestCode == 10106
				|| requestCode == 10107;
	}
	
	/**
	 * Logs the SDK session out but leaves the saved preferences in place. A later onCreate may
	 * therefore restore the same session if it has not yet expired.
	 */
	public void onDestroy() 
	{
		tencent.logout(appActivity);
	}
	
	@Override	
	public void onResume() {
	}

	@Override	
	public void onPause() {
	}
}
