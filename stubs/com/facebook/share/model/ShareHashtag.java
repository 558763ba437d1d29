// Stand-in for the Facebook Android SDK (ShareHashtag).
package com.facebook.share.model;

/**
 * build drops the tag, which the SDK keeps.
 */
public final class ShareHashtag {

    ShareHashtag(String hashtag) {
    }

    public static final class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
