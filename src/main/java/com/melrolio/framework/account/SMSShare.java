/*
 * Provides the SMS share option. Only the link share does anything: it opens an SMS composer with
 * the title and description as the message body. Login, image share and invites are empty, and no
 * login or share result is ever sent back to MelrolioAccount.
 */
package com.melrolio.framework.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.platform.PlatformType;

public class SMSShare implements AccountInterface {

	private final String TAG = "SMSShare";

	private AppActivity appActivity = null;
	
	public SMSShare()
	{
	}
	
	public void onCreate(AppActivity activity) {
		appActivity = activity;
	}

	@Override	
	public int type() {
		return PlatformType.SMS;
	}

	@Override	
	public void login(boolean freshStart) {
		
	}

	@Override	
	public void share(String imagePath, String description) {

	}

	@Override	
	public void share(String url, String title, String description) {
	    Intent smsIntent = new Intent(Intent.ACTION_VIEW);

	    smsIntent.setData(Uri.parse("smsto:"));  
	    smsIntent.setType("vnd.android-dir/mms-sms");  
	    // Joins title and description with one space; for example, "Play" and "now" give "Play
	    // now".
	    smsIntent.putExtra("sms_body",title + " " + description);
	    
        try {  
        	appActivity.startActivity(smsIntent);
        	// If no app handles the intent, the error is only logged and no share result is sent.
	        Log.d(TAG, "Finished sending SMS...");  
	    } catch (ActivityNotFoundException ex) {  
	        Log.d(TAG, "Share" + ex);
	    }
	}

	@Override	
	public void inviteFriends(String description) {

	}
	
	/**
	 * Claims no request codes, and MelrolioAccount's authorizeCallback never queries this handler
	 * anyway.
	 */
	public boolean validRequestCode(int requestCode){
		return false;
	}
	
	@Override	
	public void onResume() {
	}

	@Override	
	public void onPause() {
	}
}
