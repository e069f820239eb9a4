/*
 * Stand-in for the Facebook SDK: the error a Facebook dialog or request reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    /**
     * The SDK class also offers constructors that take a cause.
     */
    public FacebookException(String message) {
        super(message);
    }
}
