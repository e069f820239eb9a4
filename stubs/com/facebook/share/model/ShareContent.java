/*
 * Stand-in for the Facebook SDK: content that the share dialog shows.
 */
package com.facebook.share.model;

/**
 * Empty here, unlike the SDK's, which carries the content URL and hashtag for every share.
 */
public abstract class ShareContent {
}
