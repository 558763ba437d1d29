// Stand-in for Google Play services (games.Player): a signed-in player; Wz() is its player id.
package com.google.android.gms.games;

public final class Player {
    private final String id;
    private final String name;

    Player(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String Wz() { return id; }

    public String getDisplayName() { return name; }
}
