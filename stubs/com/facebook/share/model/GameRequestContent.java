// Stand-in for the Facebook Android SDK (GameRequestContent): a game request (invite) to friends.
package com.facebook.share.model;

public final class GameRequestContent extends ShareContent {
    public enum Filters { APP_USERS, APP_NON_USERS }


    public static final class Builder {
        private final GameRequestContent content = new GameRequestContent();

        /**
         * Setters store nothing, unlike the SDK.
         */
        public Builder setMessage(String message) { return this; }

        public Builder setData(String data) { return this; }

        public Builder setFilters(Filters filters) { return this; }

        public GameRequestContent build() { return content; }
    }
}
