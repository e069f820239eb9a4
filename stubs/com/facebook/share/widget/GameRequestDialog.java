/*
 * Stand-in for the Facebook SDK (a game request service, not rebuilt here): the request dialog is
 * an activity started for result with the message; its answer (extras request_id and recipients
 * on RESULT_OK) reaches the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the request dialog and turns its answer into a Result for the registered callback.
 */
public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xface + 2;
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_RECIPIENTS = "recipients";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public boolean canShow(GameRequestContent content) {
        return content.getMessage() != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler<Result>(callback) {
            @Override
            protected Result success(Intent data) {
                ArrayList<String> recipients = data.getStringArrayListExtra(EXTRA_RECIPIENTS);
                return new Result(data.getStringExtra(EXTRA_REQUEST_ID),
                        recipients == null ? new ArrayList<String>() : recipients);
            }
        });
    }

    /**
     * Only the message is sent; the SDK also passes the content's other fields, such as
     * recipients, title and data.
     */
    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra("message", content.getMessage());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
