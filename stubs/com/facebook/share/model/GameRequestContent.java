/*
 * Stand-in for the Facebook SDK: the message of a game request.
 */
package com.facebook.share.model;

/**
 * Only the message is kept; the SDK's content also has recipients, title, data, action type and
 * filters.
 */
public final class GameRequestContent {
    private final String message;

    private GameRequestContent(Builder builder) {
        message = builder.message;
    }

    public String getMessage() {
        return message;
    }

    public static final class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
