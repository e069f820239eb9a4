/*
 * Firebase token service that reports tokens as push type 2 with develop flag 0. On construction
 * it writes those two values to the shared preferences that MelrolioRemotePush reads. Each refresh
 * fetches the current token and hands it to MelrolioRemotePush.notifyTokenChanged, which saves it
 * and forwards it to native code.
 */
package com.melrolio.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melrolio.framework.core.MelrolioApplication;

public class MelrolioRemotePushGooglePlay extends FirebaseInstanceIdService {
        final String TAG = "RemotePushGooglePlay";
        public MelrolioRemotePushGooglePlay(){
                // record pushtype as GooglePlay
                try{
                        SharedPreferences prefs =  MelrolioApplication.getContextObject().getSharedPreferences(MelrolioApplication.getContextObject().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                        prefs.edit().putInt("RemotePushType", 2).putInt("RemotePushDM", 0).commit();
                }
                catch(Exception e) {
                        Log.d(TAG, "SharedPreferences write error");
                }
        }

        @Override
        public void onTokenRefresh(){
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                Log.d(TAG, "Refreshed token: "+refreshedToken);

                // A null or empty token is only logged; nothing is saved or forwarded.
                if (refreshedToken != null && !refreshedToken.isEmpty())
                        MelrolioRemotePush.notifyTokenChanged(2, 0, refreshedToken);
        }

}
