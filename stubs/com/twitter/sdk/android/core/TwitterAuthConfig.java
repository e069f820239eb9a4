/*
 * Stand-in for the Twitter kit: the app's consumer key. Nothing here signs requests, so the
 * secret is not kept.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey;

    /**
     * A null key or secret is taken here, whereas the kit's config throws IllegalArgumentException
     * for either.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
