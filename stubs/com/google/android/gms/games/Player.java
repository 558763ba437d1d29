// Stand-in for Google Play services (games.Player): a signed-in player; getPlayerId() is its player id.
package com.google.android.gms.games;

public final class Player {
    private final String id;

    Player(String id, String name) {
        this.id = id;
    }

    public String getPlayerId() { return id; }
}
