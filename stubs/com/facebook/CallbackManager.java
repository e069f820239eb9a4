/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): routes the activity result
 * of a Facebook dialog to the callback registered for its request code. A result carries the
 * extra "error" for an error; RESULT_OK with data is a success; anything else is a cancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    String EXTRA_ERROR = "error";

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The SDK's CallbackManager interface declares only onActivityResult; its callbacks are
     * registered through LoginManager and the dialog classes instead.
     */
    void registerCallback(int requestCode, ResultHandler<?> handler);

    abstract class ResultHandler<RESULT> {
        private final FacebookCallback<RESULT> callback;

        protected ResultHandler(FacebookCallback<RESULT> callback) {
            this.callback = callback;
        }

        /** The success value of a RESULT_OK answer. */
        protected abstract RESULT success(Intent data);

        void onActivityResult(int resultCode, Intent data) {
            if (data != null && data.getStringExtra(EXTRA_ERROR) != null) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(success(data));
            } else {
                callback.onCancel();
            }
        }
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler<?>> handlers = new HashMap<Integer, ResultHandler<?>>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler<?> handler = handlers.get(requestCode);
                    if (handler == null) {
                        return false;
                    }
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, ResultHandler<?> handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
