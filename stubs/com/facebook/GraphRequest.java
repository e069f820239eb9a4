/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): a graph request fetched
 * over HTTP from the graph URL that the system property facebook.graph.url gives
 * (https://graph.facebook.com by default). The callback runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Runs on a new thread and returns nothing, whereas the SDK's executeAsync uses its executor
     * and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private GraphResponse execute() {
        HttpURLConnection connection = null;
        try {
            // A null token, null parameters or a null method throws here and ends as an error
            // response. The SDK sends such requests without a token, treats missing parameters as
            // empty and defaults the method to GET.
            StringBuilder query = new StringBuilder("access_token=")
                    .append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            for (String key : parameters.keySet()) {
                query.append('&').append(key).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            }
            String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com");
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            connection = (HttpURLConnection) new URL(base + "/" + path + "?" + query).openConnection();
            connection.setRequestMethod(httpMethod.name());
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if (status >= 400) {
                return new GraphResponse(null, "HTTP " + status + ": " + body.toString("UTF-8"));
            }
            return new GraphResponse(new JSONObject(body.toString("UTF-8")), null);
        } catch (Exception e) {
            return new GraphResponse(null, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
