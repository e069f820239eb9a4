/*
 * Keeps the live splash in a static field set in its onCreate, so stop can finish it from
 * elsewhere; notifySplashOff runs that stop on the splash's UI thread.
 */
package com.melrolio.framework.core;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends Activity {
	static SplashActivity splashActivity = null;
	
	
	public static void stop(){
		if (splashActivity != null) {
			splashActivity.finish();
		}
		splashActivity = null; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		splashActivity = this;
	}
	
	public static void notifySplashOff() {
		SplashActivity splash = splashActivity;
		if(splash != null) {
			splash.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					stop();
				}});
		}
	}
}
