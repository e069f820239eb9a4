/*
 * Stand-in for the Twitter kit's composer (a sharing service, not rebuilt here): builds a plain
 * share intent with the text, the link and the image, for the Twitter app when it is installed.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text = "";
        private URL url = null;
        private Uri imageUri = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            // The Twitter app takes the intent when it is installed, any share target otherwise.
            Intent twitterApp = new Intent(intent).setPackage("com.twitter.android");
            // Without the Twitter app this gives a general share intent, whereas the kit's
            // composer falls back to the tweet web page in a browser.
            return context.getPackageManager().resolveActivity(twitterApp, 0) != null ? twitterApp : intent;
        }
    }
}
