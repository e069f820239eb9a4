/*
 * Turns app URLs into native calls. A URL from a broadcast's data or from openUrl is parsed and
 * accepted only for the schemes td2uien and td2ui. It is then reduced to a host and one parameter,
 * which nativeUrlOpen receives on the GL thread. The static schema, set by onCreate, supplies the
 * activity for both thread hops, and any parse failure is swallowed so that nothing is forwarded.
 */
package com.melrolio.framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.melrolio.framework.core.AppActivity;

public class MelrolioSchema extends BroadcastReceiver {
    private AppActivity appActivity = null;
    public static MelrolioSchema schema = null;
    public static native void nativeUrlOpen(final String host, final String param);
    final String TAG = "MelrolioSchema";

    public void onCreate(AppActivity app) {
        appActivity = app;
        schema = this;
    }

    private void handleUrlOpen(final String szData) {
        try {
            Uri uri = Uri.parse(szData);

            if (uri == null) {
                return;
            }

            // getScheme is null for a relative URL; the resulting exception is caught below and
            // the URL is ignored.
            if (!uri.getScheme().equals("td2uien") && 
                    !uri.getScheme().equals("td2ui")) {
                return;
            }

            String host = uri.getHost();
            // Null when the URL has no query; level, buy and goto then throw and are ignored,
            // while other hosts still pass.
            String param = uri.getQuery();

            if (host.equals("level")) {
                // The value ends at the next "=". For example, "id=5&x=1" gives "5&x".
                String[] params = param.split("=");
                if (params.length > 1) {
                    if (params[0].equals("id")) {
                        runNativeUrlOpen(host, params[1]);
                    }
                }
            }
            else if (host.equals("buy")) {
                String[] params = param.split("=");
                if (params.length > 1) {
                    if (params[0].equals("id")) {
                        runNativeUrlOpen(host, params[1]);
                    }
                }
            }
            else if (host.equals("goto")) {
                // The url is everything after the first "=", its own query included.
                String[] params = param.split("=", 2);
                if (params.length > 1) {
                    if (params[0].equals("url")) {
                        runNativeUrlOpen(host, params[1]);
                    }
                }
            }
            else {
                runNativeUrlOpen(host, "");
            }
        }
        catch (Exception e) {
        }
    }


    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            Log.d(TAG, "unknown schema");
            return;
        }

        String szData = intent.getData().toString();
        handleUrlOpen(szData);
    }


    private void runNativeUrlOpen (final String host, final String parameter) {
        // Reads the static schema, so a receiver instance created by the system still reaches the
        // activity given to onCreate.
        if (schema != null && schema.appActivity != null) {
            schema.appActivity.runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    nativeUrlOpen(host, parameter);
                }
            });
        }
    }

    public static void openUrl (final String url) {
        if (schema != null) {
            schema.appActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    schema.handleUrlOpen(url);
                }
            });
        }
    }
}
