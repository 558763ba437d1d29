// Stand-in for Google Play services (GameRequest): a game request carried in a connection hint.
package com.google.android.gms.games.request;

public final class GameRequest {
    private final String id;

    public GameRequest(String id) {
        this.id = id;
    }

    public String getRequestId() { return id; }
}
