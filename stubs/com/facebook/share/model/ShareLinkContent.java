// Stand-in for the Facebook Android SDK (ShareLinkContent): a link post.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Setters ignore their values; the SDK builder stores them.
 */
public final class ShareLinkContent extends ShareContent {

    public static final class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri url) { return this; }

        public Builder setContentTitle(String title) { return this; }

        public Builder setShareHashtag(ShareHashtag hashtag) { return this; }

        public Builder setQuote(String quote) { return this; }

        public Builder setImageUrl(Uri url) { return this; }

        public Builder setPlaceId(String placeId) { return this; }

        public ShareLinkContent build() { return content; }
    }
}
