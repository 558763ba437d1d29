// Stand-in for the Facebook Android SDK (ShareLinkContent): a link post.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    public Uri contentUrl;
    public String contentTitle;
    public ShareHashtag hashtag;
    public String quote;
    public Uri imageUrl;
    public String placeId;

    public static final class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri url) { content.contentUrl = url; return this; }

        public Builder setContentTitle(String title) { content.contentTitle = title; return this; }

        public Builder setShareHashtag(ShareHashtag hashtag) { content.hashtag = hashtag; return this; }

        public Builder setQuote(String quote) { content.quote = quote; return this; }

        public Builder setImageUrl(Uri url) { content.imageUrl = url; return this; }

        public Builder setPlaceId(String placeId) { content.placeId = placeId; return this; }

        public ShareLinkContent build() { return content; }
    }
}
